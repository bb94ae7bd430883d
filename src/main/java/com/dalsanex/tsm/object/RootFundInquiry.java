/*
 * Turns an XML fund-inquiry response into nineteen account fields plus a message header.
 * getParsedInstance first makes one pull pass that copies the text of every recognised element
 * into its field. Only if that pass succeeds does it run MsgHeader over the same message and store
 * the result. All values stay as the raw strings from the XML; balances, dates and ratios are
 * never converted or checked. The object is filled in place and returned, so a fresh instance
 * should be used per message, or elements missing from a later message would keep earlier values.
 */
package com.dalsanex.tsm.object;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @Description 查询公积金余额
 */
public class RootFundInquiry {

    /**
     * Set only at the end of a successful body pass. It stays null if the body pass fails or if
     * the header parse itself returns null.
     */
    private MsgHeader msgHeader;
    private String CompanyAccount;//本单位小公积金账号
    private String PersonAccount;//本单位大公积金账号
    private String Pan;//公积金PAN
    private String Name;//客户姓名
    private String IdNo;//证件号码
    /**
     * Kept as the exact text of the Balance element, so formatting such as decimal places or
     * leading zeros is preserved, and any arithmetic needs an explicit conversion.
     */
    private String Balance;//帐户余额
    private String MonthBalance;//月计息积数
    private String PersonalBalance;//个人账户余额，住房公积金时使用
    private String CompanyBalance;//单位账户余额，住房公积金时使用
    private String PayToYearOfMonth;//截至归集年月，住房公积金时使用
    private String WageBase;//月缴存工资,社保时用
    private String OpenAccountDate;//开户日期
    private String StartYearOfMonth;//起息年月
    private String CellPhone;//手机号
    /**
     * Stored as sent; this class attaches no meaning to its values.
     */
    private String LoanFlg;//贷款标志
    private String TransactEntrustCut;//缴存比例（委托人）
    private String TransactBUsinessCut;//缴存比例（经办人）
    private String CompanyTransactPerson;//单位经办人
    private String Status;//帐户状态

    public RootFundInquiry getParsedInstance(String message)
    {
        // A null message, an unsupported encoding or malformed XML all land in the catch and make
        // the method return null before the header is parsed.
        try
        {
            // A new factory and parser are created on every call, so no parser state is shared
            // between calls or with the header parse that follows.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String nodeName = xmlPullParser.getName();
                // Only START_TAG is handled; text, end-tag and other events do nothing and the
                // loop just advances.
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        // The first matching branch wins and consumes the element's text. nextText
                        // returns an empty string for <CompanyAccount></CompanyAccount> and throws
                        // if the element has child elements, which aborts the whole pass.
                        if ("CompanyAccount".equals(nodeName))
                        {
                            this.setCompanyAccount(xmlPullParser.nextText());
                        }
                        else if ("PersonAccount".equals(nodeName))
                        {
                            this.setPersonAccount(xmlPullParser.nextText());
                        }
                        else if ("Pan".equals(nodeName))
                        {
                            // The element name here is Pan exactly; PAN in capitals would not
                            // match.
                            this.setPan(xmlPullParser.nextText());
                        }
                        else if ("Name".equals(nodeName))
                        {
                            this.setName(xmlPullParser.nextText());
                        }
                        else if ("IdNo".equals(nodeName))
                        {
                            this.setIdNo(xmlPullParser.nextText());
                        }
                        else if ("Balance".equals(nodeName))
                        {
                            // Balance and the other amount fields below are stored verbatim; for
                            // example, the text 1200.50 stays the string 1200.50.
                            this.setBalance(xmlPullParser.nextText());
                        }
                        else if ("MonthBalance".equals(nodeName))
                        {
                            this.setMonthBalance(xmlPullParser.nextText());
                        }
                        else if ("PersonalBalance".equals(nodeName))
                        {
                            this.setPersonalBalance(xmlPullParser.nextText());
                        }
                        else if ("CompanyBalance".equals(nodeName))
                        {
                            this.setCompanyBalance(xmlPullParser.nextText());
                        }
                        else if ("PayToYearOfMonth".equals(nodeName))
                        {
                            // Year-month values such as PayToYearOfMonth and StartYearOfMonth are
                            // stored as given, with no date parsing.
                            this.setPayToYearOfMonth(xmlPullParser.nextText());
                        }
                        else if ("WageBase".equals(nodeName))
                        {
                            this.setWageBase(xmlPullParser.nextText());
                        }
                        else if ("OpenAccountDate".equals(nodeName))
                        {
                            this.setOpenAccountDate(xmlPullParser.nextText());
                        }
                        else if ("StartYearOfMonth".equals(nodeName))
                        {
                            this.setStartYearOfMonth(xmlPullParser.nextText());
                        }
                        else if ("CellPhone".equals(nodeName))
                        {
                            this.setCellPhone(xmlPullParser.nextText());
                        }
                        else if ("LoanFlg".equals(nodeName))
                        {
                            this.setLoanFlg(xmlPullParser.nextText());
                        }
                        else if ("TransactEntrustCut".equals(nodeName))
                        {
                            this.setTransactEntrustCut(xmlPullParser.nextText());
                        }
                        else if ("TransactBUsinessCut".equals(nodeName))
                        {
                            // The tag must be spelled TransactBUsinessCut, with that
                            // capitalisation, to match this branch.
                            this.setTransactBUsinessCut(xmlPullParser.nextText());
                        }
                        else if ("CompanyTransactPerson".equals(nodeName))
                        {
                            this.setCompanyTransactPerson(xmlPullParser.nextText());
                        }
                        else if ("Status".equals(nodeName))
                        {
                            // Unmatched elements, including the header ones, fall through to break
                            // and are left for MsgHeader.
                            this.setStatus(xmlPullParser.nextText());
                        }
                        break;
                }
                // next moves past the end tag that nextText stopped on, or to the next event when
                // nothing matched.
                eventType = xmlPullParser.next();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // Fields set before the error remain on this object, but callers only get null.
            return null;
        }
        msgHeader = new MsgHeader();
        // The header comes from a second full parse of the same string. If that parse fails, it
        // yields null here without affecting the fields above.
        msgHeader = msgHeader.getParsedInstance(message);
        this.setMsgHeader(msgHeader);

        return this;
    }


    public MsgHeader getMsgHeader() {
        return msgHeader;
    }

    /**
     * Lets a caller attach a header parsed elsewhere; getParsedInstance overwrites it on each
     * successful run.
     */
    public void setMsgHeader(MsgHeader msgHeader) {
        this.msgHeader = msgHeader;
    }

    /**
     * The accessors below only read and write the raw strings; none of them validates, trims or
     * converts.
     */
    public String getCompanyAccount() {
        return CompanyAccount;
    }

    public void setCompanyAccount(String companyAccount) {
        CompanyAccount = companyAccount;
    }

    public String getPersonAccount() {
        return PersonAccount;
    }

    public void setPersonAccount(String personAccount) {
        PersonAccount = personAccount;
    }

    public String getPan() {
        return Pan;
    }

    public void setPan(String pan) {
        Pan = pan;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIdNo() {
        return IdNo;
    }

    public void setIdNo(String idNo) {
        IdNo = idNo;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getMonthBalance() {
        return MonthBalance;
    }

    public void setMonthBalance(String monthBalance) {
        MonthBalance = monthBalance;
    }

    public String getPersonalBalance() {
        return PersonalBalance;
    }

    public void setPersonalBalance(String personalBalance) {
        PersonalBalance = personalBalance;
    }

    public String getCompanyBalance() {
        return CompanyBalance;
    }

    public void setCompanyBalance(String companyBalance) {
        CompanyBalance = companyBalance;
    }

    public String getPayToYearOfMonth() {
        return PayToYearOfMonth;
    }

    public void setPayToYearOfMonth(String payToYearOfMonth) {
        PayToYearOfMonth = payToYearOfMonth;
    }

    public String getWageBase() {
        return WageBase;
    }

    public void setWageBase(String wageBase) {
        WageBase = wageBase;
    }

    public String getOpenAccountDate() {
        return OpenAccountDate;
    }

    public void setOpenAccountDate(String openAccountDate) {
        OpenAccountDate = openAccountDate;
    }

    public String getStartYearOfMonth() {
        return StartYearOfMonth;
    }

    public void setStartYearOfMonth(String startYearOfMonth) {
        StartYearOfMonth = startYearOfMonth;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    public void setCellPhone(String cellPhone) {
        CellPhone = cellPhone;
    }

    public String getLoanFlg() {
        return LoanFlg;
    }

    public void setLoanFlg(String loanFlg) {
        LoanFlg = loanFlg;
    }

    public String getTransactEntrustCut() {
        return TransactEntrustCut;
    }

    public void setTransactEntrustCut(String transactEntrustCut) {
        TransactEntrustCut = transactEntrustCut;
    }

    public String getTransactBUsinessCut() {
        return TransactBUsinessCut;
    }

    public void setTransactBUsinessCut(String transactBUsinessCut) {
        TransactBUsinessCut = transactBUsinessCut;
    }

    public String getCompanyTransactPerson() {
        return CompanyTransactPerson;
    }

    public void setCompanyTransactPerson(String companyTransactPerson) {
        CompanyTransactPerson = companyTransactPerson;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    @Override
    public String toString() {
        // Every field is printed verbatim, including Name, IdNo and CellPhone, and missing ones
        // show as 'null'. msgHeader is expanded through its own toString.
        return "RootFundInquiry{" +
                "msgHeader=" + msgHeader +
                ", CompanyAccount='" + CompanyAccount + '\'' +
                ", PersonAccount='" + PersonAccount + '\'' +
                ", Pan='" + Pan + '\'' +
                ", Name='" + Name + '\'' +
                ", IdNo='" + IdNo + '\'' +
                ", Balance='" + Balance + '\'' +
                ", MonthBalance='" + MonthBalance + '\'' +
                ", PersonalBalance='" + PersonalBalance + '\'' +
                ", CompanyBalance='" + CompanyBalance + '\'' +
                ", PayToYearOfMonth='" + PayToYearOfMonth + '\'' +
                ", WageBase='" + WageBase + '\'' +
                ", OpenAccountDate='" + OpenAccountDate + '\'' +
                ", StartYearOfMonth='" + StartYearOfMonth + '\'' +
                ", CellPhone='" + CellPhone + '\'' +
                ", LoanFlg='" + LoanFlg + '\'' +
                ", TransactEntrustCut='" + TransactEntrustCut + '\'' +
                ", TransactBUsinessCut='" + TransactBUsinessCut + '\'' +
                ", CompanyTransactPerson='" + CompanyTransactPerson + '\'' +
                ", Status='" + Status + '\'' +
                '}';
    }
}
