package com.sina.sinakandian.util;

/**
 * The type of the post parameters that RequestTask's second constructor takes.
 */
public class PostParameter {
}
