package com.cmcc.framework.task;

/**
 * 一次请求的应答
 */
public abstract class BaseResponse {
}
