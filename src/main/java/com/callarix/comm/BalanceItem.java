/*
 * Empty class with no fields or methods of its own.
 */
package com.callarix.comm;

public class BalanceItem {
}
