package com.obnelia.yuerdashi.model2;

/**
 * A booking card of the user. cardType: 1 plain, 2 for an expert, 3 for an organization.
 */
public class Card {

    private int cardId;//卡id
    /**
     * 1 is plain, 2 is for an expert and 3 is for an organization.
     */
    private int cardType;//卡类型
    private String cardName;//卡名称
    private String cardNum;//卡号
    private String cardDesc;//使用条件
    private String cardExpiry;//有效期
    private String cardIcon;//卡图标
    private String cardDetail;//卡详情
    /**
     * The face value as a double.
     */
    private double cardMoney;//面值
    /**
     * multiId and multiName name the expert or the organization, as cardType tells.
     */
    private int multiId;//专家或机构id
    private String multiName;//专家或机构名称
    private String position;//职位
    /**
     * A separate flag from cardType; nothing here keeps the two in step.
     */
    private boolean isExpert;//是否专家

    public int getCardId() {
        return cardId;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public String getCardIcon() {
        return cardIcon;
    }

    public String getCardDetail() {
        return cardDetail;
    }

    public double getCardMoney() {
        return cardMoney;
    }

    public int getMultiId() {
        return multiId;
    }

    public String getMultiName() {
        return multiName;
    }

    public String getPosition() {
        return position;
    }

    public boolean isExpert() {
        return isExpert;
    }
}
