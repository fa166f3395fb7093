/*
 * Message codes for the payment flow: RQF_PAY tags the payer's result and CK tags the
 * signature-check reply.
 */
package com.pt.gamesdk.zhifu;

public final class AlixId {

    public final static int BASE_ID = 0;
    public final static int RQF_PAY = BASE_ID + 1;
    public final static int RQF_INSTALL_CHECK = BASE_ID + 2;

    public final static int CK = BASE_ID + 3;
}
