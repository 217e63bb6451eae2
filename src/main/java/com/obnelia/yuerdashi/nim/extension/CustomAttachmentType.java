package com.obnelia.yuerdashi.nim.extension;

/**
 * Type codes written into packed attachment data. Each must stay unique and unchanged once
 * messages carry it.
 */
public interface CustomAttachmentType {

    // 猜拳
    int Guess = 1;

    // 阅后即焚
    int SnapChat = 2;

    // 贴图
    int Sticker = 3;

    // 白板
    int RTS = 4;

}
