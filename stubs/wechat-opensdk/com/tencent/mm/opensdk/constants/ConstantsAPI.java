// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): its command types.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
