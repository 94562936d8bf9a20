package com.zentetec.ad.bnpp;

/** The stock codes that show the BNPP warrant ad (bnp_list.js); Gson binds the fields by name. */
public class BnppCode {
    private String[] codes;

    public String[] getCodes() {
        return codes;
    }
}
