/*
 * Shows the stored history as a list of rows, each with the hour, the plate and a state icon. The
 * items are read from the database once in onCreate; each onResume clears the panel and rebuilds
 * rows from that same list, so rows added to the database later appear only when the activity is
 * created again. Rows alternate between an even and an odd layout, starting with even.
 */
package tpc.mobile.inspectores;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import tpc.mobile.inspectores.db.HistoryDAO;
import tpc.mobile.inspectores.model.HistoryItem;
import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.Preferences;
import tpc.mobile.inspectores.utils.TypefaceUtils;

public class HistoryActivity extends ActionBarActivity {

   private LinearLayout historyPanel;
   private LayoutInflater mInflater;
   private SimpleDateFormat sdf;
   private List<HistoryItem> historyItems;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.history);

      mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      historyPanel = (LinearLayout) findViewById(R.id.history_rows_panel);
      historyPanel.removeAllViews();

      final ParkingApplication app = (ParkingApplication) getApplication();
      final HistoryDAO historyDao = new HistoryDAO(app.getParkingDB());
      historyDao.read();
      historyItems = historyDao.getAllHistory();
      // "HH:mm" shows only the 24-hour hour and minute of each item's creation time.
      sdf = new SimpleDateFormat("HH:mm");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Removing the old rows first keeps a resume from appending a second copy of every row.
      historyPanel.removeAllViews();
      populateHistoryData(historyPanel, historyItems);
   }

   @Override
   protected int getActivityTitleResource() {
      return R.string.history_title;
   }

   @Override
   protected int getRightResouceActionBar() {
      return R.drawable.barra_up_icono_logout;
   }

   private void populateHistoryData(LinearLayout ticketsPanel, List<HistoryItem> items) {

      // With no items a toast is shown and the panel stays empty.
      if (items.isEmpty()) {
         AppsUtils.showToast(this, R.string.history_no_items);
      } else {
         // The flag flips after each row, so rows 1, 3 and 5 use the even layout and rows 2 and 4
         // the odd one.
         boolean even = true;
         for (HistoryItem item : items) {
            setRowData(ticketsPanel, item, even);
            if (even) {
               even = false;
            } else {
               even = true;
            }
         }
      }

   }

   private void setRowData(LinearLayout ticketsPanel, HistoryItem item, boolean even) {
      View v;
      if (even) {
         v = mInflater.inflate(R.layout.history_rows_panel_even, null);
      } else {
         v = mInflater.inflate(R.layout.history_rows_panel_odd, null);
      }

      TextView vHistoryHour = (TextView) v.findViewById(R.id.history_info_row_hour);
      TextView vHistoryPlate = (TextView) v.findViewById(R.id.history_info_row_plate);
      vHistoryHour.setTypeface(TypefaceUtils.helveticaNeueMedium(HistoryActivity.this));
      vHistoryPlate.setTypeface(TypefaceUtils.helveticaNeueMedium(HistoryActivity.this));
      ImageView vHistoryIco = (ImageView) v.findViewById(R.id.history_info_row_ico);
      // The size in pixels is the dimension plus the font size preference, so a 30 px dimension
      // with a setting of 4 gives 34 px.
      vHistoryHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_history_rows) + Preferences.getOthersFontSize(this));
      vHistoryPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_history_rows) + Preferences.getOthersFontSize(this));
      vHistoryHour.setText(sdf.format(item.getCreated()));
      vHistoryPlate.setText(item.getPlate());
      String state = item.getState();
      // Comparing with the literal first means a null state does not throw and falls to the
      // no-ticket icon, like any other unknown value.
      if ("STATE_OK".equals(state)) {
         vHistoryIco.setImageResource(R.drawable.icono_ticket_ok);
      } else if ("STATE_STANDBY".equals(state)) {
         vHistoryIco.setImageResource(R.drawable.icono_ticket_standby);
      } else {
         vHistoryIco.setImageResource(R.drawable.icono_sin_ticket);
      }
      ticketsPanel.addView(v);
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.history_back_btn:
         // Both the back button and the footer queries button close this screen; other ids go to
         // the base action bar handling.
         case R.id.footer_queries_btn:
            finish();
            break;
         default:
            super.onClick(v);
            break;
      }
   }

   @Override
   protected void goToHome() {
      Intent intent = new Intent(this, HomeActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Unlike the cache screen, this screen is not finished here; with CLEAR_TOP it is still
      // removed if the home screen is below it in the task.
      startActivity(intent);
   }

   @Override
   protected int getRightResouce2ActionBar() {
      return R.drawable.barra_up_icono_settings;
   }
}
