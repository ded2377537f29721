/*
 * Carries one payment request's values as strings filled in through setters; of these, only the
 * notify and return URLs can be read back through getters in this class.
 */
package unnamed;

public class PayParams {
	/**
	 * Has no default value, so it stays null until setContext is called.
	 */
	private PayContext context;
	/**
	 * Each string field starts empty rather than null, so an unset field reads as an empty string;
	 * the setters store their argument unchecked, null included.
	 */
	private String token = "";
	private String orderNo = "";
	private String amount = "";
	private String currency = "";
	private String description = "";
	private String notifyUrl = "";
	private String returnUrl = "";
	private String signature = "";
	private String timestamp = "";
    
	
	
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public void setContext(PayContext context) {
		this.context = context;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getReturnUrl() {
		return returnUrl;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	
	
}
