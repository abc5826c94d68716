package com.callarix.tma.util;

/**
 * Only a type: FacturacionYPagosListAdapter keeps the one it is given and nothing reads it.
 */
public class CookieManager {
}
