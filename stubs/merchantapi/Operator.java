// Stand-in for the merchant API server: one staff member of the merchant.
package merchantapi;

public final class Operator {
    public String operatorId, operatorNo, name, mobileNo, passwordMd5, vendorName, vendorThumbnail;
    /** rights, "0"/"1" */
    public String checkout, queryOthers, refund, fullBillBonusFlag;
    /** 0 none, 100 needs SMS/voice code, 102 first log-in */
    public int loginCheck;
    /** 1: the log-in check offers a voice code */
    public int voiceSwitch;
}
