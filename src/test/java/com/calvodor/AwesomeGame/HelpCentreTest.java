package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTUserHelpActivity;
import com.pt.gamesdk.activity.PTUserHelpQuesActivity;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** U5: the help centre of the user centre and its topics (the stand-in's help.json). */
public class HelpCentreTest extends UserCentreBase {

	/** The help centre from the user centre's help tab, once t=20 has filled its class grid. */
	private PTUserHelpActivity helpCentre() {
		PTGetUserInfoActivity centre = userCentre();
		click(centre, "pt_user_bottom_help_btn");
		final PTUserHelpActivity help = open(PTUserHelpActivity.class);
		waitFor(() -> adapter(help, "pt_user_help_classify_gridview") != null);
		return help;
	}

	private static ListAdapter adapter(Activity a, String id) {
		return ((AbsListView) view(a, id)).getAdapter();
	}

	/** The values of one key in the rows of a list or grid. */
	private static List<String> column(Activity a, String id, String key) {
		ListAdapter rows = adapter(a, id);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			values.add(((Map<?, ?>) rows.getItem(i)).get(key).toString());
		}
		return values;
	}

	/** Taps the text view of a row on screen and opens the topic screen it starts. */
	private PTUserHelpQuesActivity tap(Activity a, String listId, int position, String textId) {
		AbsListView list = (AbsListView) view(a, listId);
		click(view(list.getChildAt(position - list.getFirstVisiblePosition()), textId));
		final PTUserHelpQuesActivity topic = open(PTUserHelpQuesActivity.class);
		waitFor(() -> adapter(topic, "pt_user_help_question_list") != null);
		return topic;
	}

	@Test
	public void classesAndHotQuestionsOpenTheirTopics() {
		PTUserHelpActivity help = helpCentre();
		assertEquals("3个", text(help, "pt_hot_ques_count"));
		assertEquals(Arrays.asList("忘记密码怎么办？", "充值后葡萄没有到账怎么办？", "游戏闪退怎么办？"),
				column(help, "pt_user_help_heart_list", "issuetitle"));

		PTUserHelpQuesActivity topic = tap(help, "pt_user_help_classify_gridview", 0, "pt_user_help_classify_text");
		assertEquals(Arrays.asList("忘记密码怎么办？", "怎样绑定手机？", "怎样修改密码？"),
				column(topic, "pt_user_help_question_list", "itemtitle"));

		topic = tap(help, "pt_user_help_heart_list", 1, "pt_ques_content");
		assertEquals(Arrays.asList("充值后葡萄没有到账怎么办？", "葡萄和人民币怎样换算？"),
				column(topic, "pt_user_help_question_list", "itemtitle"));
	}

	/** Only the classes whose isdetail is "0" are grid cells: not the hot questions (isdetail "1"). */
	@Test
	public void gridHoldsOnlyClassesWithoutDetail() {
		PTUserHelpActivity help = helpCentre();
		assertEquals(Arrays.asList("账号与密码", "充值与支付", "游戏问题"),
				column(help, "pt_user_help_classify_gridview", "helptitle"));
	}

	/** Two classes, fewer than the grid's three columns, still get a row's height. */
	@Test
	public void gridOfFewerClassesThanColumnsHasHeight() {
		GridView grid = new GridView(app);
		grid.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		grid.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		UserToolUtil.setGridViewHeight(grid, 3);
		assertTrue(grid.getLayoutParams().height > 0);
	}
}
