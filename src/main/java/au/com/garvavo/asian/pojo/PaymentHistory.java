package au.com.garvavo.asian.pojo;

/**
 * One payment of the account, as the payment history list shows it. Times are seconds since the
 * epoch and amounts are in cents, both as the backend sends them.
 */
public class PaymentHistory {

    private String id;
    private String account_id;
    private String membershiporgiftorboost;
    private String createdtime;
    private String amount;

    public void setId(String id) {
        this.id = id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getMembershiporgiftorboost() {
        return membershiporgiftorboost;
    }

    public void setMembershiporgiftorboost(String membershiporgiftorboost) {
        this.membershiporgiftorboost = membershiporgiftorboost;
    }

    public String getCreatedtime() {
        return createdtime;
    }

    public void setCreatedtime(String createdtime) {
        this.createdtime = createdtime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
