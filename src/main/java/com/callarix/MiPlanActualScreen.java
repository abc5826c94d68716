/*
 * Shows the account's current plan details. onCreate records a tracking view, inflates the layout
 * and hands off to setupXmlElements, which looks up each label and value view and applies fonts
 * from MPrefs. It then reads the account and the call-detail list from ServerCommands and writes
 * free minutes, monthly subscription, plan description and up to three call-detail values into the
 * value views. The row helpers assign the view fields that the final Runnable reads, so all
 * lookups must finish before any values are written.
 */
package com.callarix;

import android.os.Bundle;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.AccountInfo;
import com.callarix.comm.CallDetailItem;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;

import java.util.List;

public class MiPlanActualScreen extends MasterActivity
{

    /**
     * View references found once during setup; the value views stay null until their row helper
     * has run.
     */
    private TextView tvMiPlan;
    private TextView tvAbonoDemosText;
    private TextView tvTarifasExcedentesText;
    private TextView tvMinutosLibres;
    private TextView tvAbonoMensual;
    private TextView tvAbonoMensualValue;
    private TextView tvHoraPico;
    private TextView tvHoraPicoValue;
    private TextView tvHoraNoPico;
    private TextView tvHoraNoPicoValue;
    private TextView tvSabDomFeriados;
    private TextView tvSabDomFeriadosValue;
    private TextView tvMinutosLibresValue;
    private TextView tvLiamadas;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Tracking
        SnitchUtils.trackView("Ver detalles de mi plan");

        // Must come before setupXmlElements, since findViewById searches the inflated layout and
        // finds nothing before it.
        setContentView(R.layout.mi_plan_actual_screen);

        setupXmlElements();
    }

    private void setupXmlElements()
    {
        // Passed to every row helper, so a single instance styles every view on the screen.
        MPrefs mp = new MPrefs(this);

        this.tvMiPlan = (TextView) findViewById(R.id.tvMiPlan);
        mp.setFont(this.tvMiPlan, true);

        this.tvAbonoDemosText = (TextView) findViewById(R.id.tvAbonoDemosText);
        mp.setFont(this.tvAbonoDemosText, true);

        // These helpers assign the value fields that the Runnable below writes into; moving the
        // data step above them would leave those fields null.
        makeAbonoMensualRow1(mp);
        makeAbonoMensualRow2(mp);

        this.tvTarifasExcedentesText = (TextView) findViewById(R.id.tvTarifasExcedentesText);
        mp.setFont(this.tvTarifasExcedentesText, true);

        this.tvLiamadas = (TextView) findViewById(R.id.tvLiamadas);
        mp.setFont(this.tvLiamadas, true);

        // Looked up only to style it; no field keeps it because its text is never changed here.
        TextView clarifications = (TextView) findViewById(R.id.tvClarifications);
        mp.setFont(clarifications, true);

        makeTarifasExcedentesRow1(mp);
        makeTarifasExcedentesRow2(mp);
        makeTarifasExcedentesRow3(mp);

        //get the details
        ServerCommands.getInstance();
        final AccountInfo accInfo = ServerCommands.ACCOUNT.getAccount();
        final List<CallDetailItem> callDetails = ServerCommands.getCallDetailsItems();

        // onCreate runs on the UI thread, so runOnUiThread executes this Runnable at once instead
        // of queueing it, and the values are set before setupXmlElements returns.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                tvMinutosLibresValue.setText(accInfo.getFreeMinutes());
                tvAbonoMensualValue.setText(accInfo.getMonthlySubscription());
                tvAbonoDemosText.setText(accInfo.getPlanDescription());

                // Call details fill rows by position: index 0 goes to tvHoraPicoValue, 1 to
                // tvHoraNoPicoValue, 2 to tvSabDomFeriadosValue. A two-item list fills the first
                // two and leaves the third with its layout text; a null or empty list changes none
                // of them, and items past the third are ignored.
                if(callDetails != null && callDetails.size() > 0)
                {
                    tvHoraPicoValue.setText(callDetails.get(0).getValue());
                    if(callDetails.size() > 1)
                    {
                        tvHoraNoPicoValue.setText(callDetails.get(1).getValue());
                    }
                    if(callDetails.size() > 2)
                    {
                        tvSabDomFeriadosValue.setText(callDetails.get(2).getValue());
                    }
                }
            }
        });
    }

    /**
     * Each row helper pairs a label with its value view; the value gets the two-argument setFont
     * with true, the label the one-argument form.
     */
    private void makeAbonoMensualRow2(MPrefs mp)
    {
        tvAbonoMensual = (TextView) findViewById(R.id.tvAbonoMensual);
        tvAbonoMensualValue = (TextView) findViewById(R.id.tvAbonoMensualValue);
        mp.setFont(this.tvAbonoMensualValue, true);
        mp.setFont(this.tvAbonoMensual);
    }

    private void makeAbonoMensualRow1(MPrefs mp)
    {
        tvMinutosLibres = (TextView) findViewById(R.id.tvMinutosLibres);
        tvMinutosLibresValue = (TextView) findViewById(R.id.tvMinutesLibresValue);
        mp.setFont(this.tvMinutosLibresValue, true);
        mp.setFont(this.tvMinutosLibres);
    }

    private void makeTarifasExcedentesRow1(MPrefs mp)
    {
        tvHoraPico = (TextView) findViewById(R.id.tvHoraPico);
        tvHoraPicoValue = (TextView) findViewById(R.id.tvHoraPicoValue);
        mp.setFont(this.tvHoraPicoValue, true);
        mp.setFont(this.tvHoraPico);
    }

    private void makeTarifasExcedentesRow2(MPrefs mp)
    {
        tvHoraNoPico = (TextView) findViewById(R.id.tvHoraNoPico);
        tvHoraNoPicoValue = (TextView) findViewById(R.id.tvHoraNoPicoValue);
        mp.setFont(this.tvHoraNoPicoValue, true);
        mp.setFont(this.tvHoraNoPico);
    }

    private void makeTarifasExcedentesRow3(MPrefs mp)
    {
        tvSabDomFeriados = (TextView) findViewById(R.id.tvSabDomFeriados);
        tvSabDomFeriadosValue = (TextView) findViewById(R.id.tvSabDomFeriadosValue);
        mp.setFont(this.tvSabDomFeriadosValue, true);
        mp.setFont(this.tvSabDomFeriados);
    }

    /**
     * Both lifecycle overrides only delegate to MasterActivity; nothing is reloaded on resume, so
     * the screen keeps the values read in onCreate.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
