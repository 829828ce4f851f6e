/*
 * Declares an empty public class with no fields or methods.
 */
package com.aliyun.sls.request;

public class Placeholder {
}
