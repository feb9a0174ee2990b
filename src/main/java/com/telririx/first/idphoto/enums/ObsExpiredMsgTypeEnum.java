package com.telririx.first.idphoto.enums;

/**
 * 即将过期的云存储临时授权的类型
 */
public enum ObsExpiredMsgTypeEnum {
    // 阿里云OSS
    ALIOOS
}
