package tpc.mobile.inspectores;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.api.GetPlateTicketsAction;
import tpc.mobile.inspectores.services.api.GetTicketsResult;
import tpc.mobile.inspectores.services.core.Action;
import tpc.mobile.inspectores.services.core.AsyncCallback;
import tpc.mobile.inspectores.services.core.Param;
import tpc.mobile.inspectores.services.core.ServiceResult;
import tpc.mobile.inspectores.services.core.ServiceTask;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.SoundUtils;
import tpc.mobile.inspectores.utils.TimePreferences;
import tpc.mobile.inspectores.utils.TypefaceUtils;

/**
 * Es responsable de consultar y mostrar el estado de las multas de una matricula.
 * Previamente realiza la confirmacion del estado de los tickets, hecho desde la captura
 * del texto, y validado por el usuario.
 */
public class TicketsActivity extends ActionBarActivity {

    // Variables de vistas
    private LinearLayout ticketsPanel;
    private TextView vSubtitle;
    private TextView vPlate;
    private TextView vReportType;

    // Variable para soporte de sonido.
    private MediaPlayer mp;

    private LayoutInflater mInflater;

    // Variables para poder construir la vista
    private List<Ticket> tickets;
    private String plate;

    // Formato de la fecha de la hora
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Metodo donde se capturaran los valores definidos para la vista
	 * de los tickets, se genera la instancia reutilizable de la vista,
	 * y se definen las variables propias de esta y sus fuentes para el ActionBar
	 * inferior y superior.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tickets);
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Captura los argumentos necesarios del intent
        final Intent intent = this.getIntent();
        boolean cacheHit = intent.getBooleanExtra("key_cache_hit", false);
        final String plateChars = intent.getStringExtra("key_plate_chars");
        final String plateNums = intent.getStringExtra("key_plate_numbers");

        //Si el CACHE ha sido hit, se requiere confimar inmediatamente
        Double latitude = null;
        Double longitude = null;
        Float accuracy = null;

        if (cacheHit) {
            // -1.0 marks a missing extra and is turned into null, so the service gets no value
            // instead of -1. A real coordinate of exactly -1.0 is also sent as null.
            double tLatitude = intent.getDoubleExtra("key_latitude", -1.0);
            double tLongitude = intent.getDoubleExtra("key_longitude", -1.0);
            float tAccuracy = intent.getFloatExtra("key_accuracy", -1.0F);

            latitude = tLatitude == -1.0 ? null : tLatitude;
            longitude = tLongitude == -1.0 ? null : tLongitude;
            accuracy = tAccuracy == -1.0F ? null : tAccuracy;
        }

        //recolecta la matricula introducida por el usuario
        plate = plateChars + plateNums;

        // "key_tickets" is required. Without it, getTickets() below throws a NullPointerException.
        GetTicketsResult ticketsResult = (GetTicketsResult) intent.getSerializableExtra("key_tickets");

        tickets = ticketsResult.getTickets();

        ticketsPanel = (LinearLayout) findViewById(R.id.tickets_rows_panel);
        
        vSubtitle = (TextView) findViewById(R.id.tickets_status_plate_lbl);
        vSubtitle.setTypeface(TypefaceUtils.helveticaNeueMedium(this));

        vPlate = (TextView) findViewById(R.id.tickets_matricula);
        vPlate.setTypeface(TypefaceUtils.helveticaNeueBold(this));
        vPlate.setText(plateChars + " " + plateNums);

        vReportType = (TextView) findViewById(R.id.vReportType);
        vReportType.setTypeface(TypefaceUtils.helveticaNeueBold(this));

        //si se ha registrado un cachehit se confirma
        if (cacheHit) {
            // Confirmation is only requested for a cache hit. It runs asynchronously, while the
            // screen is still built from the tickets passed in the intent.
            invokeCheckPlate(plateChars, plateNums, latitude, longitude, accuracy);
        }
   
        //prepara sonido de ticket activo
        mp = MediaPlayer.create(getApplicationContext(), R.raw.ding);
        //construye vista
        populateTicketsData(ticketsPanel, plate, tickets);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set custimization fonts sizes
        vSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.textsize_tickets_status_plate)
                        + Preferences.getOthersFontSize(this));
        vPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.textsize_tickets_plate)
                        + Preferences.getOthersFontSize(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mp != null) {
            mp.release();
        }
    }

    private void populateTicketsData(LinearLayout ticketsPanel, String plate, List<Ticket> tickets) {

        // The panel is cleared first so filling it again does not duplicate rows.
        ticketsPanel.removeAllViews();

        ImageView vPlateStatus = (ImageView) findViewById(R.id.tickets_plate_status);
        TextView vPlateStatusMsg = (TextView) findViewById(R.id.tickets_plate_status_msg);
        vPlateStatusMsg.setTypeface(TypefaceUtils.helveticaNeueBold(this));
        vPlateStatusMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.textsize_tickets_status)
                        + Preferences.getOthersFontSize(this));

        //Revisa los tickets existen  y se validan con la fecha en que entro para realizar la consulta
        boolean valid = validatePlateTickets(tickets);
        if (valid) {
            // ticket vigente
            vPlateStatus.setImageResource(R.drawable.icono_correcto);
            vPlateStatusMsg.setText(R.string.tickets_status_plate_msg_correct);

            SoundUtils.play(this, mp, SoundUtils.SoundType.DING);
        } else {
            // ticket caducado
            SoundUtils.play(this, mp, SoundUtils.SoundType.DING3);
            vPlateStatus.setImageResource(R.drawable.icono_multar);
            vPlateStatusMsg.setText(R.string.tickets_status_plate_msg_multar);
        }

        Calendar now = TimePreferences.getCalendarTime(this.getApplicationContext());
        // "HH:mm" is a 24-hour time, e.g. 14:05. The time comes from TimePreferences, not directly
        // from the system clock.
        String reportDate = sdf.format(now.getTime());
        //Setea el icono del reloj con la fecha de reporte
        setRowData(ticketsPanel, R.drawable.icono_reloj, reportDate, true);
        //Setea el icono del auto con la matricula
        setRowData(ticketsPanel, R.drawable.icono_auto, plate, false);

        // The clock row is even and the plate row odd. The first ticket row starts even again, and
        // the flag alternates from there.
        if (tickets.isEmpty()) {
            //no tiene ningun ticket
            String msg = "No tiene tickets";
            setRowData(ticketsPanel, R.drawable.icono_ticket_standby, msg, true);
        } else {

            boolean even = true;
            for (Ticket ticket : tickets) {
                String msg = sdf.format(ticket.init);
                msg += " a ";
                msg += sdf.format(ticket.end);

                setRowData(ticketsPanel, R.drawable.icono_ticket_standby, msg, even);

                if (even)
                    even = false;
                else
                    even = true;
            }
        }
        
        if (valid)
        {
        	vReportType.setVisibility(View.GONE);
        }        
        else
        {
        	vReportType.setVisibility(View.VISIBLE);
        	// The 110_b label is shown when some ticket ended more than a minute ago. The 110_a
        	// label is shown when there are no tickets or none has expired.
        	boolean withExpiredTicket = tickets.isEmpty()?false:hasTicketsVencidos(tickets);
        	vReportType.setText(withExpiredTicket?R.string.multar_110_b:R.string.multar_110_a);
        	vReportType.setTextColor(getResources().getColor(withExpiredTicket?R.color.multar_110b:R.color.multar_110a));
        }        
    }

    /**
     * Construye las filas de los tickets dependiendo del tipo de color del rol
     * (multa, ticket activo, .. etc) y coloca su respectiva imagen y texto
     * @param ticketsPanel
     * @param resourceIco
     * @param msg
     * @param even
     */
    private void setRowData(LinearLayout ticketsPanel, int resourceIco, String msg, boolean even) {
        //Tomar los datos
        View v;
        //Definir el color de la fila
        if (even) {
            v = mInflater.inflate(R.layout.tickets_rows_panel_even, null);
        } else {
            v = mInflater.inflate(R.layout.tickets_rows_panel_odd, null);
        }
        ImageView rowIco = (ImageView) v.findViewById(R.id.ticket_info_row_ico);
        TextView rowMsg = (TextView) v.findViewById(R.id.ticket_info_row_msg);
        rowMsg.setTypeface(TypefaceUtils.helveticaNeueMedium(this));
        rowMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.textsize_tickets_rows)
                        + Preferences.getOthersFontSize(this));
        rowIco.setImageResource(resourceIco);
        rowMsg.setText(msg);
        ticketsPanel.addView(v);
    }

    /**
     * Valida si el ticket de la matricula esta activo o esta caducado
     * @param tickets
     * @return true si existe el ticket activo
     */
    private boolean validatePlateTickets(List<Ticket> tickets) {
    	// Each ticket gets one minute of tolerance on each side. A 10:00 to 11:00 ticket counts as
    	// active strictly after 9:59 and strictly before 11:01. The first match stops the loop.
    	boolean hasActiveTicket = false;
        if (!tickets.isEmpty()) {

            // The three calendars come from TimePreferences. init and end are reused, and setTime
            // overwrites them on every pass.
            Calendar now = TimePreferences.getCalendarTime(this.getApplicationContext());

            Calendar init = TimePreferences.getCalendarTime(this.getApplicationContext());

            Calendar end = TimePreferences.getCalendarTime(this.getApplicationContext());

            for (Ticket ticket : tickets) {

                init.setTime(ticket.init);
                init.add(Calendar.MINUTE, -1);

                end.setTime(ticket.end);
                end.add(Calendar.MINUTE, 1);

                if (init.before(now) && end.after(now)) {
                    hasActiveTicket = true;
                    break;
                }
            }
        }
        return hasActiveTicket;
    }
    
    /**
     * Returns true as soon as one ticket's end plus one minute is before now. For example, a
     * ticket ending at 10:00 counts once it is past 10:01. An empty list gives false.
     */
    private boolean hasTicketsVencidos(List<Ticket> tickets) {
    	boolean hasExpiredTicket = false;
        if (!tickets.isEmpty()) {

            Calendar now = TimePreferences.getCalendarTime(this.getApplicationContext());
            Calendar end = TimePreferences.getCalendarTime(this.getApplicationContext());
            
            for (Ticket ticket : tickets) {
                end.setTime(ticket.end);
                end.add(Calendar.MINUTE, 1);
                if (end.before(now)) {
                    hasExpiredTicket = true;
                    break;
                }
            }
        }
        return hasExpiredTicket;
    }

    @Override
    protected int getActivityTitleResource() {
        return R.string.tickets_title;
    }

    @Override
    protected int getRightResouceActionBar() {
        return R.drawable.barra_up_icono_logout;
    }

    @Override
    protected int getRightResouce2ActionBar() {
        return R.drawable.barra_up_icono_settings;
    }

    @Override
    public void onClick(View v) {
        // The back button closes this screen, the footer button opens history, and every other id
        // is left to the base class.
        switch (v.getId()) {
            case R.id.tickets_back_btn:
                finish();
                break;
            case R.id.footer_history_btn:
                goToHistory();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void goToHome() {
        // Going home from here only closes this activity.
        finish();
    }

    private void invokeCheckPlate(final String plateChars, final String plateNums, Double latitude, Double longitude, Float accuracy) {
        //Checkin de confirmacion del resultado
        ServiceTask task = new ServiceTask(this,
                new Action[]{
                        new GetPlateTicketsAction(this)
                });
        task.setCallback(new AsyncCallback<ServiceResult>() {

            @Override
            public void onSuccess(ServiceResult result) {
                // A confirmation only logs. The tickets already shown are not reloaded.
                Log.i("ActionBarActivity", "Cache hit del la matrícula " + plateChars + plateNums + " fue confirmada");
            }

            @Override
            public void onFailure(int status, String errors) {
                Log.w("ActionBarActivity", "Cache hit del la matrícula " + plateChars + plateNums + " no fue confirmada");
                Log.w("ActionBarActivity", "Error = " + errors);
                AppsUtils.showToast(TicketsActivity.this, R.string.tickets_status_ok_confirmation_error);
            }

            @Override
            public void onFailure(String title, String errors, Throwable caught) {
                // Exception failures reuse the status handler with -1, so the user sees the same
                // toast.
                onFailure(-1, errors);
            }
        });

        Param pPlate = new Param("matricula", plateChars + plateNums);
        // cache_hit is always true, because this method only runs for a cache hit. Latitude,
        // longitude and precision may be null.
        Param pCacheHit = new Param("cache_hit", true);
        Param pUser = new Param("usuario", Preferences.getUser(this));
        Param pLatitude = new Param("latitud", latitude);
        Param pLongitude = new Param("longitud", longitude);
        Param pAccuracy = new Param("precision", accuracy);

        task.execute(pPlate, pCacheHit, pUser, pLatitude, pLongitude, pAccuracy);
    }

    private void goToHistory() {
        Intent i = new Intent(this, HistoryActivity.class);
        startActivity(i);
    }

}
