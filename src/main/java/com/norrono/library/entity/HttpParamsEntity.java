/*
 * Holds request form fields as write-only strings. OkHttpUtil turns the whole object into JSON
 * with Gson, so each private field name becomes a form key, and a field left null is not sent.
 */
package com.norrono.library.entity;

/**
 * 请求参数; field names are the form field names, unset (null) fields are not sent.
 */
public class HttpParamsEntity {

    /**
     * Renaming any field changes the form key sent to the server, because the key is taken from
     * the field name itself.
     */
    private String id;
    private String page;
    private String key;
    private String itemid;
    private String username;
    private String passwd;
    private String phone;
    private String vcode;
    private String in_code;

    public void setId(String id) {
        this.id = id;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setIn_code(String in_code) {
        this.in_code = in_code;
    }
}
