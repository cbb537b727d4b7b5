package com.zaldelia.sp.common;

/** 票据信息，目前没有内容 */
public class TicketInfo {
}
