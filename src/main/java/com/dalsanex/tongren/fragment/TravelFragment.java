/*
 * Reuses all of PaymentFragment and only changes the type value, "1", used to pick apps.
 */
package com.dalsanex.tongren.fragment;

/**
 * 出行应用的fragment：本地数据库中 type 为 "1" 的应用，其余同 PaymentFragment
 */
public class TravelFragment extends PaymentFragment {

    @Override
    protected String appType() {
        return "1";
    }
}
