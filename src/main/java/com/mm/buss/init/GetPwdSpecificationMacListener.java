package com.mm.buss.init;

import com.company.NetSDK.NET_OUT_PWD_SPECI;

public interface GetPwdSpecificationMacListener {
    /** resultCode 20000: pwdSpeci holds the rules. */
    void onGetPwdSpecificationMacResult(int resultCode, NET_OUT_PWD_SPECI pwdSpeci);
}
