package com.gz1918.gamecp.session

/**
 * The soft keyboard is its own state, apart from both panels and NonePanel.
 */
enum class PanelState {
    //音频面板
    VoicePanel,

    //emoji表情
    EmojiPanel,

    //面板隐藏状态
    NonePanel,

    //键盘弹出状态
    Keyboard,
}
