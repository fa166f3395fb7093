/*
 * Holds the widgets of a custom alert layout: a title, up to five label and input rows each
 * wrapped in its own LinearLayout, and a button group with cancel, ok and long buttons. The widget
 * fields are public and also have plain getters and setters, so callers can fill them either way.
 * The lookup methods at the end resolve a resource name through Helper.getResId against the stored
 * root view and context, make the found widget visible and set its text or hint. They return the
 * widget without storing it in any field, so the caller must assign the result itself.
 */
package com.pt.gamesdk.bean;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.tools.Helper;

/**
 * AlertView的自定义布局控件保存类
 * 
 * 
 */
public class AlertViewHolder {
	// 确定、取消按钮
	public Button pt_cancle_btn, pt_ok_btn, pt_long_btn;
	// 标题
	public TextView pt_alert_title;
	// 五个控件的标题
	public TextView pt_alert_firstTextView, pt_alert_twoTextView,
			pt_alert_threeTextView, pt_alert_fourTextView,
			pt_alert_fiveTextView;
	// 五个控件最外层布局及按钮组布局
	public LinearLayout pt_alert_first_l, pt_alert_two_l,
			pt_alert_three_l, pt_alert_four_l, pt_alert_five_l,
			pt_alert_groupBtn_l;
	// 五个控件输入框
	public EditText pt_alert_firstEditText, pt_alert_twoEditText,
			pt_alert_threeEditText, pt_alert_fourEditText,
			pt_alert_fiveEditText;
	/**
	 * Root of the inflated alert layout; every lookup method searches only inside this view.
	 */
	private View view;
	/**
	 * Used only to turn resource names into ids in the lookup methods.
	 */
	private Context context;

	/**
	 * Both arguments are kept as given and not checked; a null view makes every later lookup throw
	 * NullPointerException.
	 */
	public AlertViewHolder(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	/**
	 * These field getters and setters only copy references; unlike the lookup methods below, they
	 * never change a widget's visibility.
	 */
	public Button getPt_cancle_btn() {
		return pt_cancle_btn;
	}

	public void setPt_cancle_btn(Button pt_cancle_btn) {
		this.pt_cancle_btn = pt_cancle_btn;
	}

	public Button getPt_ok_btn() {
		return pt_ok_btn;
	}

	public void setPt_ok_btn(Button pt_ok_btn) {
		this.pt_ok_btn = pt_ok_btn;
	}

	public Button getPt_long_btn() {
		return pt_long_btn;
	}

	public void setPt_long_btn(Button pt_long_btn) {
		this.pt_long_btn = pt_long_btn;
	}

	public TextView getPt_alert_title() {
		return pt_alert_title;
	}

	public void setPt_alert_title(TextView pt_alert_title) {
		this.pt_alert_title = pt_alert_title;
	}

	public TextView getPt_alert_firstTextView() {
		return pt_alert_firstTextView;
	}

	public void setPt_alert_firstTextView(TextView pt_alert_firstTextView) {
		this.pt_alert_firstTextView = pt_alert_firstTextView;
	}

	public TextView getPt_alert_twoTextView() {
		return pt_alert_twoTextView;
	}

	public void setPt_alert_twoTextView(TextView pt_alert_twoTextView) {
		this.pt_alert_twoTextView = pt_alert_twoTextView;
	}

	public TextView getPt_alert_threeTextView() {
		return pt_alert_threeTextView;
	}

	public void setPt_alert_threeTextView(TextView pt_alert_threeTextView) {
		this.pt_alert_threeTextView = pt_alert_threeTextView;
	}

	public TextView getPt_alert_fourTextView() {
		return pt_alert_fourTextView;
	}

	public void setPt_alert_fourTextView(TextView pt_alert_fourTextView) {
		this.pt_alert_fourTextView = pt_alert_fourTextView;
	}

	public TextView getPt_alert_fiveTextView() {
		return pt_alert_fiveTextView;
	}

	public void setPt_alert_fiveTextView(TextView pt_alert_fiveTextView) {
		this.pt_alert_fiveTextView = pt_alert_fiveTextView;
	}

	public LinearLayout getPt_alert_first_l() {
		return pt_alert_first_l;
	}

	public void setPt_alert_first_l(LinearLayout pt_alert_first_l) {
		this.pt_alert_first_l = pt_alert_first_l;
	}

	public LinearLayout getPt_alert_two_l() {
		return pt_alert_two_l;
	}

	public void setPt_alert_two_l(LinearLayout pt_alert_two_l) {
		this.pt_alert_two_l = pt_alert_two_l;
	}

	public LinearLayout getPt_alert_three_l() {
		return pt_alert_three_l;
	}

	public void setPt_alert_three_l(LinearLayout pt_alert_three_l) {
		this.pt_alert_three_l = pt_alert_three_l;
	}

	public LinearLayout getPt_alert_four_l() {
		return pt_alert_four_l;
	}

	public void setPt_alert_four_l(LinearLayout pt_alert_four_l) {
		this.pt_alert_four_l = pt_alert_four_l;
	}

	public LinearLayout getPt_alert_five_l() {
		return pt_alert_five_l;
	}

	public void setPt_alert_five_l(LinearLayout pt_alert_five_l) {
		this.pt_alert_five_l = pt_alert_five_l;
	}

	public EditText getPt_alert_firstEditText() {
		return pt_alert_firstEditText;
	}

	public void setPt_alert_firstEditText(EditText pt_alert_firstEditText) {
		this.pt_alert_firstEditText = pt_alert_firstEditText;
	}

	public EditText getPt_alert_twoEditText() {
		return pt_alert_twoEditText;
	}

	public void setPt_alert_twoEditText(EditText pt_alert_twoEditText) {
		this.pt_alert_twoEditText = pt_alert_twoEditText;
	}

	public EditText getPt_alert_threeEditText() {
		return pt_alert_threeEditText;
	}

	public void setPt_alert_threeEditText(EditText pt_alert_threeEditText) {
		this.pt_alert_threeEditText = pt_alert_threeEditText;
	}

	public EditText getPt_alert_fourEditText() {
		return pt_alert_fourEditText;
	}

	public void setPt_alert_fourEditText(EditText pt_alert_fourEditText) {
		this.pt_alert_fourEditText = pt_alert_fourEditText;
	}

	public EditText getPt_alert_fiveEditText() {
		return pt_alert_fiveEditText;
	}

	public void setPt_alert_fiveEditText(EditText pt_alert_fiveEditText) {
		this.pt_alert_fiveEditText = pt_alert_fiveEditText;
	}

	public LinearLayout getPt_alert_groupBtn_l() {
		return pt_alert_groupBtn_l;
	}

	public void setPt_alert_groupBtn_l(LinearLayout pt_alert_groupBtn_l) {
		this.pt_alert_groupBtn_l = pt_alert_groupBtn_l;
	}

	/**
	 * 通过资源名称获取LinearLayout并设为可见
	 * 
	 * @param id
	 *            资源名称
	 * @return
	 */
	public LinearLayout getLinearLayout(String id) {
		// findViewById returns null when no widget in the tree has the resolved id, so a wrong
		// name ends in a NullPointerException on the next line, and a widget of another type ends
		// in ClassCastException.
		LinearLayout ln = (LinearLayout) view.findViewById(Helper.getResId(context, id));
		// Fetching a row is what shows it; rows never fetched keep whatever visibility the layout
		// gives them.
		ln.setVisibility(View.VISIBLE);
		return ln;
	}

	/**
	 * 通过资源名称获取TextView，设为可见并设置文字
	 * 
	 * @param textVal
	 *            显示的文字
	 * @param id
	 *            资源名称
	 * @return
	 */
	public TextView getTextView(String textVal, String id) {
		// Same lookup rules as getLinearLayout: a name with no matching widget gives
		// NullPointerException, and a widget that is not a TextView gives ClassCastException.
		TextView textView = (TextView) view.findViewById(Helper.getResId(context, id));
		textView.setVisibility(View.VISIBLE);
		// Visibility is set before the text, so even an empty text leaves the label shown.
		textView.setText(textVal);
		return textView;
	}

	/**
	 * 通过资源名称获取EditText，设为可见并设置提示
	 * 
	 * @param hint
	 *            输入框提示
	 * @param id
	 *            资源名称
	 * @return
	 */
	public EditText getEditText(String hint, String id) {
		// The hint is shown only while the field is empty; any text already typed stays as it is.
		EditText edit = (EditText) view.findViewById(Helper.getResId(context, id));
		edit.setVisibility(View.VISIBLE);
		edit.setHint(hint);
		return edit;
	}

	/**
	 * Works like getTextView but for a button: it is found by resource name, shown, then labelled
	 * with btnVal, and setText is the same call because Button extends TextView.
	 */
	public Button getButton(String btnVal, String id) {
		Button btn = (Button) view.findViewById(Helper.getResId(context, id));
		btn.setVisibility(View.VISIBLE);
		btn.setText(btnVal);
		return btn;
	}
}
