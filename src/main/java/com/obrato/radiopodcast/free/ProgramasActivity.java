/*
 * Lists the programs of one radio station read from the local database, under a header with the
 * station's logo and upper-cased name, and lets the user open a program's RSS feed or mark it as a
 * favourite. onCreate reads the station from the intent extras, sizes and fills the header, wires
 * the list listeners and starts RetrieveProgramas only when a connection is available. That task
 * reads listaProgramas and builds the adapter off the UI thread, then attaches the adapter, shows
 * the header and, if nothing came back, ends the activity through an alert. The listeners, the
 * adapter and the task all share listaProgramas, so a row position is also an index into that
 * list.
 */
package com.obrato.radiopodcast.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrato.radiopodcast.free.beans.Programa;
import com.obrato.radiopodcast.free.data.DataBaseConnection;
import com.obrato.radiopodcast.free.data.Favoritos;
import com.obrato.radiopodcast.free.player.Player;
import com.obrato.radiopodcast.free.rssreader.RSSListActivity;
import com.obrato.radiopodcast.free.util.Connectivity;

import java.util.List;

public class ProgramasActivity extends Player {

    private ListViewAdapter listViewAdapter;
    /**
     * Filled by RetrieveProgramas and shared by reference with the adapter; it stays null until
     * that task finishes, and stays null for good when there is no connection.
     */
    List<Programa> listaProgramas;
    /**
     * Station key, passed as text to the program query.
     */
    private int idEmisora;
    /**
     * Shown in the header and used as the station key of every favourite row this screen reads or
     * writes.
     */
    private String nomEmisora;
    private Favoritos favoritos;
    /**
     * Encoded image bytes, decoded and scaled for the header logo.
     */
    private byte[] imgEmisora;
    /**
     * Header row, made visible only in onPostExecute once loading has finished.
     */
    private View rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before super.onCreate sets the content view, because Android accepts window
        // features only before that; it enables the spinner that RetrieveProgramas turns on and
        // off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState, R.layout.tabs);

        favoritos = new Favoritos(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Without extras the three fields keep their defaults, 0 and null.
        Bundle bundle = ProgramasActivity.this.getIntent().getExtras();
        if (bundle != null) {
            idEmisora = bundle.getInt("idEmisora");
            nomEmisora = bundle.getString("nomEmisora");
            imgEmisora = bundle.getByteArray("imgEmisora");
        }

        // The shared tabs layout is reused here: the pager is hidden and the a2 container is shown
        // in its place.
        findViewById(R.id.pager).setVisibility(View.GONE);
        findViewById(R.id.a2).setVisibility(View.VISIBLE);

        // myList is not declared in this class, so it comes from the Player base class.
        myList = (ListView) findViewById(R.id.myList);

        // Redimensionar
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // The logo side is 70 px, scaled down in proportion on screens narrower than 480 px: a 360
        // px wide screen gives 360 * 70 / 480 = 52 with integer division. Width and heigth both
        // take that side, so the logo is always square.
        int medidaFoto = 70;
        int heigth = 70;
        if (width < 480) {
            medidaFoto = width * 70 / 480;
            width = medidaFoto;
            heigth = medidaFoto;
        } else {
            medidaFoto = 70;
            width = medidaFoto;
            heigth = medidaFoto;
        }

        findViewById(R.id.headerLine).setVisibility(View.VISIBLE);
        rl = findViewById(R.id.rlBasicItem);
        rl.setBackgroundColor(Color.parseColor("#fafafa"));
        ((ImageView) rl.findViewById(R.id.iconBasicItem)).setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imgEmisora, 0, imgEmisora.length), width, heigth, true));
        TextView txtBasicItem = (TextView) rl.findViewById(R.id.txtBasicItem);
        txtBasicItem.setText(nomEmisora.toUpperCase());
        txtBasicItem.setTextColor(Color.parseColor("#33b5e5"));

        // A tap opens RSSListActivity with the program's feed URL, the program name and the
        // station name; position indexes listaProgramas because the adapter wraps that same list.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent(view.getContext(), RSSListActivity.class);
                Programa programa = listaProgramas.get(position);
                myIntent.putExtra("url", programa.getUrlRss());
                myIntent.putExtra("programa", programa.getNomPrograma());
                myIntent.putExtra("emisora", nomEmisora);
                startActivity(myIntent);
                overridePendingTransition(R.anim.fade, R.anim.fade);
            }

        });

        // A long press reads the favourite state from the database, flips it and swaps the row's
        // star; returning true consumes the event so no tap is delivered afterwards.
        myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                Programa programa = listaProgramas.get(position);

                ImageView icon = (ImageView) view.findViewById(R.id.iconBasicItem);
                if (favoritos.existProgram(nomEmisora, programa.getNomPrograma())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteFavorites), Toast.LENGTH_SHORT).show();
                    favoritos.deleteProgram(nomEmisora, programa.getNomPrograma());
                    icon.setImageResource(R.drawable.btn_star_big_off);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.addFavorites), Toast.LENGTH_SHORT).show();
                    favoritos.addProgram(nomEmisora, programa.getNomPrograma());
                    icon.setImageResource(R.drawable.btn_star_big_on);
                }

                return true;
            }
        });

        // Without a connection no task runs, so the list stays empty and the header stays hidden.
        if (Connectivity.isAvaiable(getApplicationContext())) {
            new RetrieveProgramas().execute();
        }
    }

    /**
     * Adaptador para mostrar los programas de una emisora.
     */
    private class ListViewAdapter extends ArrayAdapter<Programa> {

        /**
         * Same list object as listaProgramas, so the adapter and the listeners agree on positions.
         */
        private List<Programa> items;

        public ListViewAdapter(Context context, int textViewResourceId, List<Programa> listaProgramas) {
            super(context, textViewResourceId, listaProgramas);
            this.items = listaProgramas;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public Programa getItem(int position) {
            return this.items != null ? this.items.get(position) : null;
        }

        /**
         * Reuses convertView when the list recycles a row and otherwise inflates iconbasicitem;
         * because a recycled view keeps its old star and click listener, both are set again on
         * every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final View v;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.iconbasicitem, null);
            } else {
                v = convertView;
            }

            final Programa programa = items.get(position);

            if (programa != null) {
                final TextView title = (TextView) v.findViewById(R.id.txtBasicItem);
                final ImageView icon = (ImageView) v.findViewById(R.id.iconBasicItem);
                title.setText(programa.getNomPrograma());

                // The star state is read from the favourites database for each bound row, so it
                // reflects changes made by a long press or by the icon itself.
                if (favoritos.existProgram(nomEmisora, title.getText().toString())) {
                    icon.setImageResource(R.drawable.btn_star_big_on);
                } else {
                    icon.setImageResource(R.drawable.btn_star_big_off);
                }

                // The listener reads the program name from the title view at click time, and each
                // bind replaces the previous listener, so a recycled row always acts on the
                // program it currently shows.
                icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (favoritos.existProgram(nomEmisora, title.getText().toString())) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteFavorites), Toast.LENGTH_SHORT).show();
                            favoritos.deleteProgram(nomEmisora, title.getText().toString());
                            icon.setImageResource(R.drawable.btn_star_big_off);
                        } else {
                            // Si no está en la lista, la añadimos.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.addFavorites), Toast.LENGTH_SHORT).show();
                            favoritos.addProgram(nomEmisora, title.getText().toString());
                            icon.setImageResource(R.drawable.btn_star_big_on);
                        }
                    }
                });
            }

            return v;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than info and home go to the superclass, whose answer becomes the result.
        boolean result = true;

        if (item.getItemId() == R.id.menu_info) {
            Intent myIntent = new Intent(this, InfoActivity.class);
            startActivity(myIntent);
            overridePendingTransition(R.anim.fade, R.anim.fade);
        } else if (item.getItemId() == android.R.id.home) {
            // The action bar Up arrow behaves like the back button instead of starting a parent
            // activity.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * AsyncTask para obtener los programas asociados a una emisora.
     */
    private class RetrieveProgramas extends AsyncTask<Void, Void, Void> {
        private Dialog progress = null;

        /**
         * Runs off the UI thread: the database read and the adapter construction happen here, and
         * only onPostExecute touches views; idEmisora + "" turns the id into the String that
         * getProgramas takes.
         */
        protected Void doInBackground(Void... params) {
            DataBaseConnection db = new DataBaseConnection(ProgramasActivity.this);
            listaProgramas = db.getProgramas(idEmisora + "");
            listViewAdapter = new ListViewAdapter(getApplicationContext(), R.layout.iconbasicitem, listaProgramas);
            return null;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Shows a title-less dialog with a transparent background using the dialog layout, plus
         * the action bar spinner, for as long as loading lasts.
         */
        protected void onPreExecute() {
            progress = new Dialog(ProgramasActivity.this);
            progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress.setContentView(R.layout.dialog);
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progress.show();
            setProgressBarIndeterminateVisibility(true);
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after doInBackground; the adapter is attached even when the list
         * is null or empty.
         */
        protected void onPostExecute(Void result) {
            myList.setAdapter(listViewAdapter);
            rl.setVisibility(View.VISIBLE);
            // Any exception from dismiss is swallowed, so the spinner is still cleared and the
            // empty check still runs.
            if (progress != null) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                }
            }
            setProgressBarIndeterminateVisibility(false);

            // A null or empty result shows an alert whose button finishes the activity.
            if (listaProgramas == null || listaProgramas.size() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(ProgramasActivity.this)
                        .setTitle(R.string.no_feed_title)
                        .setMessage(R.string.no_feed_data)
                        .setPositiveButton(R.string.acept_button, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                ProgramasActivity.this.finish();
                            }
                        })
                        .create();
                alertDialog.show();
            }

            super.onPostExecute(result);
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

}
