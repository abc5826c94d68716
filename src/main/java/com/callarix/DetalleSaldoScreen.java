/*
 * Shows the credit balance: a total taken from the summary text, plus a balance table and a
 * benefits table. It reads the static ServerCommands.CREDIT on creation, so that data must already
 * be loaded. Both tables go through the same row builder, which expects four columns per item.
 */
package com.callarix;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.BalanceTable;
import com.callarix.comm.BenefitsTable;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.comm.TableItem;
import com.callarix.comm.XTable;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

public class DetalleSaldoScreen extends MasterActivity {
	public static final String TAG = "DetalleSaldoScreen";
	public static final int textColorRed = Color.rgb(255, 28, 28);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Detalle de saldo");
		setContentView(R.layout.detalle_saldo_screen);
		setupXmlElements();
		populate();
	}
	
	private void setupXmlElements(){
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView)findViewById(R.id.tvDetalleSaldo), true);
		mp.setFont((TextView)findViewById(R.id.tvTotalBalanceText), true);
		mp.setFont((TextView)findViewById(R.id.tvTotalBalance), true);
		mp.setFont((TextView)findViewById(R.id.tvTotalBalanceAlternate), true);
		mp.setFont((TextView)findViewById(R.id.tvTable2Description), true);
		mp.setFont((TextView)findViewById(R.id.btnBack), true);
		
		findViewById(R.id.btnBack).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void populate(){
		// Keeps the text from the first "$" up to, but not including, the last character. For
		// example, "Saldo: $12,50." becomes "$12,50". With no "$", an empty string is passed on.
		String summary = ServerCommands.CREDIT.getCreditDetails().getBalanceTotalSummary();
		ServerCommands.ACCOUNT.getAccount().getBalance();
		String subStr = "";
		if(summary.contains("$"))
			subStr = summary.substring(summary.indexOf("$"), summary.length()-1);
		
		Util.displayBalance(subStr, (TextView)findViewById(R.id.tvTotalBalance), (TextView)findViewById(R.id.tvTotalBalanceAlternate));
		
		BalanceTable balanceTable = ServerCommands.CREDIT.getCreditDetails().getBalanceTable();
		populateTable((LinearLayout)findViewById(R.id.llBalanceTableRows), balanceTable);
		
		BenefitsTable benefitsTable = ServerCommands.CREDIT.getCreditDetails().getBenefitsTable();
		populateTable((LinearLayout)findViewById(R.id.llBenefitsTableRows), benefitsTable);
	}
	
	/**
	 * Rows are replaced only when the table has items; an empty table leaves the layout's own
	 * content in place. Each item is read as columns 0 to 3: type, state, amount, date.
	 */
	private void populateTable(LinearLayout ll, XTable table){
		MPrefs mp = new MPrefs(this);
		if(!table.isEmpty()){
			ll.removeAllViews();
			for(final TableItem ti: table.getTableItems()){					
				// Passing ll as parent with attachToRoot false applies the row's layout params
				// without adding it twice; addView below attaches it.
				View row = getLayoutInflater().inflate(R.layout.tipo_saldo_list_item, ll, false);
				
				TextView tv = (TextView) row.findViewById(R.id.tvTipoSaldo);
				mp.setFont(tv, true);
				tv.setText(Util.capitalize(ti.get(0)));
				
				tv = (TextView) row.findViewById(R.id.tvBalanceState);
				mp.setFont(tv, true);
				tv.setText(ti.get(1));
				// A state containing "vencido" is drawn in red; others keep the layout colour.
				if (ti.get(1).contains("vencido")) tv.setTextColor(textColorRed);
				
				tv = (TextView) row.findViewById(R.id.tvBalance);
				mp.setFont(tv, true);
				tv.setText(ti.get(2));
				
				tv = (TextView) row.findViewById(R.id.tvDate);
				mp.setFont(tv, false);
				tv.setText(ti.get(3));
				
				ll.addView(row);
			} // for each tableItem
		} // not empty
	} // populateTable
	
	@Override
	public void onResume() {
		super.onResume();
	}	
}
