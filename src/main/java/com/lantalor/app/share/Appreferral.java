package com.lantalor.app.share;

/**
 * One referral code from the "referral" collection: its owner, the code, who accepted it and the
 * dates (0 while not accepted / not redeemed).
 */
public class Appreferral {
    private String referralid;
    private String referalcode;
    private String acceptorid;
    private Long generateddate;
    private Long accepteddate;
    private Long redeemdate;

    public Appreferral(String referralid, String referalcode, String acceptorid, Long generateddate, Long accepteddate, Long redeemdate) {
        this.referralid = referralid;
        this.referalcode = referalcode;
        this.acceptorid = acceptorid;
        this.generateddate = generateddate;
        this.accepteddate = accepteddate;
        this.redeemdate = redeemdate;
    }

    public String getReferalcode() {
        return referalcode;
    }

    public Long getGenerateddate() {
        return generateddate;
    }

    public Long getAccepteddate() {
        return accepteddate;
    }

    public Long getRedeemdate() {
        return redeemdate;
    }
}
