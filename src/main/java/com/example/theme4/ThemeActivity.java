/*
 * The theme screen; its initId value reaches StartAppSDK.init.
 */
package com.example.theme4;

public class ThemeActivity extends BaseThemeScreen {

    @Override
    protected String initId() {
        return "200000004";
    }
}
