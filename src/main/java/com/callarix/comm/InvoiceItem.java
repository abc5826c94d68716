package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store each item in the invoice History array
 *
 */
public class InvoiceItem {
	
	/**
	 * The key constants below name fields of the server's JSON; the ERROR_ constants are joined to
	 * ERROR_BASE to build the fallback text for each getter.
	 */
	private static final String DATE = "date";
	private static final String LINK = "link";
	private static final String PERIOD_CHARGES = "periodCharges";
	private static final String AMOUNT_PAYABLE = "amountPayable";
	private static final String MONTH_YEAR = "monthYear";
	private static final String ERROR_FECHA = "Fecha";

	private static final String ERROR_HIPERVINCULO = "V\u00ednculo";

	private static final String ERROR_BASE = "Error de ";

	private static final String ERROR_CARGOS_PERIODO = "Cargos del periodo";

	private static final String ERROR_MES_ANO = "Mes y A\u00f1o";

	private static final String ERROR_MONTO_ADEUDADO = "Monto adeudado";
	
	
	/**
	 * Stays null when the constructor cannot parse its input; every getter then falls into its
	 * catch and returns its error text.
	 */
	private JSONObject response = null;
	
	/**
	 * Constructor
	 * 
	 * @param serverResponse
	 * 			Server's JSON response inside a String
	 */
	public InvoiceItem(String serverResponse) 
	{
		// Parse failures are only logged, so construction never throws JSONException; callers
		// learn of bad input only through the getters' fallback strings.
		try
		{
			this.response = new JSONObject(serverResponse);
		}
		catch(JSONException ex)
		{
			System.err.println("InvoiceItem: General failure to parse JSON response "+serverResponse);
		}
		
	}	
	
	/**
	 * Returns amount payable.
	 * Error String if JSON response doesn't have expected format
	 * @return
	 */
	public String getAmountPayable()
	{
		String amountPayable = "";

		// Any exception, including a missing key or a null response, yields ERROR_BASE plus the
		// field name, e.g. "Error de " + "Monto adeudado" gives "Error de Monto adeudado", a
		// String just like a real value.
		try
		{
			amountPayable = this.response.get(AMOUNT_PAYABLE).toString();
		}
		catch(Exception ex)
		{
			System.err.println("InvoiceItem.getAmountPayable(): JSON Response not properly formatted " + this.response);
			amountPayable = ERROR_BASE + ERROR_MONTO_ADEUDADO;
		}

		return amountPayable;
	}
	
	/**
	 * Returns the date of the invoice.
	 * Error String if JSON response doesn't have expected format
	 * @return
	 */
	public String getDate()
	{
		String date = "";

		try
		{
			date = this.response.get(DATE).toString();
		}
		catch(Exception ex)
		{
			System.err.println("InvoiceItem.getDate(): JSON Response not properly formatted " + this.response);
			date = ERROR_BASE + ERROR_FECHA;
		}

		return date;

	}	
	
	/**
	 * Returns the link associated to the invoice.
	 * Error String if JSON response doesn't have expected format
	 * @return
	 */
	public String getLink()
	{
		String link = "";

		try
		{
			link = this.response.get(LINK).toString();
		}
		catch(Exception ex)
		{
			System.err.println("InvoiceItem.getLink(): JSON Response not properly formatted " + this.response);
			link = ERROR_BASE + ERROR_HIPERVINCULO;
		}

		return link;

	}		
	
	/**
	 * Returns monthYear as text, or "Error de Mes y Año" when the key is missing or the response
	 * failed to parse.
	 */
	public String getMonthYear()
	{
		String monthYear = "";

		try
		{
			monthYear = this.response.get(MONTH_YEAR).toString();
		}
		catch(Exception ex)
		{
			System.err.println("InvoiceItem.getMonthYear(): JSON Response not properly formatted " + this.response);
			monthYear = ERROR_BASE + ERROR_MES_ANO;
		}

		return monthYear;

	}		
	
	/**
	 * Returns charges of the period.
	 * Error String if JSON response doesn't have expected format
	 * @return
	 */
	public String getPeriodCharges()
	{
		String periodCharges = "";

		try
		{
			periodCharges = this.response.get(PERIOD_CHARGES).toString();
		}
		catch(Exception ex)
		{
			System.err.println("InvoiceItem.getPeriodCharges(): JSON Response not properly formatted " + this.response);
			periodCharges = ERROR_BASE + ERROR_CARGOS_PERIODO;
		}

		return periodCharges;

	}		
	

}
