/*
 * Mutable bean for the customer's profile and loyalty figures; its fields are private and are read
 * and written only through the getters and setters, with no other logic.
 */
package com.galmevio.shifu.domain.model.shifu;

/**
 * The signed-in customer. bonus is the balance as text, e.g. "12.5".
 */
public class User {
	private String id;
	private String phone;
	private String firstName;
	/**
	 * Starts as an empty string rather than null, so a user whose last name was never set reads
	 * back as "".
	 */
	private String lastName = "";
	private String email;
	private String dbo;
	/**
	 * Starts as "0", so the balance text is there before any value is set.
	 */
	private String bonus = "0";
	private String cardNumber;
	/**
	 * The two doubles start at 0.0 and bonusReceived at false, Java's defaults; id, phone,
	 * firstName, email, dbo and cardNumber stay null until their setters run.
	 */
	private double totalPayedSum;
	private double discountPercent;
	private boolean bonusReceived;

	/**
	 * No-argument constructor: every field keeps its initial value until a setter changes it.
	 */
	public User(){}

	public String getId(){ return id; }
	public void setId(String id){ this.id = id; }
	public String getPhone(){ return phone; }
	public void setPhone(String phone){ this.phone = phone; }
	public String getFirstName(){ return firstName; }
	public void setFirstName(String firstName){ this.firstName = firstName; }
	public String getLastName(){ return lastName; }
	public void setLastName(String lastName){ this.lastName = lastName; }
	public String getEmail(){ return email; }
	public void setEmail(String email){ this.email = email; }
	public String getDbo(){ return dbo; }
	public void setDbo(String dbo){ this.dbo = dbo; }
	public String getBonus(){ return bonus; }
	public void setBonus(String bonus){ this.bonus = bonus; }
	public String getCardNumber(){ return cardNumber; }
	public void setCardNumber(String cardNumber){ this.cardNumber = cardNumber; }
	public double getTotalPayedSum(){ return totalPayedSum; }
	public void setTotalPayedSum(double totalPayedSum){ this.totalPayedSum = totalPayedSum; }
	public double getDiscountPercent(){ return discountPercent; }
	public void setDiscountPercent(double discountPercent){ this.discountPercent = discountPercent; }
	public boolean isBonusReceived(){ return bonusReceived; }
	public void setBonusReceived(boolean bonusReceived){ this.bonusReceived = bonusReceived; }
}
