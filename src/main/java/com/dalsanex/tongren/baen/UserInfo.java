/*
 * Holds the profile part of a user detail reply. String fields start null. The three int codes
 * start at 0, which lies below each listed range, so 0 means the reply gave no value.
 */
package com.dalsanex.tongren.baen;

/**
 * 用户资料（user/detail 应答中的 "user"，Gson 按字段名解析）
 * eb 学历 1-7，idtype 证件类型 1-11，marriage 婚姻 1-4
 */
public class UserInfo {

    private String headerimg;
    private String nick;
    private String realname;
    private String username;
    /**
     * sex and nation are strings, unlike the int codes below, so they hold whatever text the reply
     * carried.
     */
    private String sex;
    private String email;
    /**
     * Kept as text, so a letter or leading zeros in the number are not lost.
     */
    private String idno;
    private String city;
    private String nation;
    /**
     * A JSON null leaves these ints at 0. A value that is not a number makes Gson throw instead.
     */
    private int eb;
    private int idtype;
    private int marriage;

    public String getHeaderimg() {
        return headerimg;
    }

    public void setHeaderimg(String headerimg) {
        this.headerimg = headerimg;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public int getEb() {
        return eb;
    }

    public void setEb(int eb) {
        this.eb = eb;
    }

    public int getIdtype() {
        return idtype;
    }

    public void setIdtype(int idtype) {
        this.idtype = idtype;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }
}
