/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.transsion.palmsdk.account;

public class ProviderConfig {
}
