package com.callarix.tma.adapter;

/*
 * Utilizado para cargar en el list view los items correspondientes a lugares de pago
 */
public class LugaresDePagoItem {
	public String title;
	public String description;
}
