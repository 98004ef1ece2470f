/*
 * Runs the startup screen: it loads an interstitial ad, makes sure location permission is granted,
 * and registers the inner Localizacion listener for network and GPS updates. Each location fix
 * writes its coordinates into Modelo_mapa and hides the logo. While Staticas.activo is "si", a fix
 * also puts the login fragment into the ScreenInicial container. Permission results loop back into
 * locationStart, and onDestroy unregisters the listener. Pressing Back asks for confirmation
 * before the process ends, and two toast helpers show the custom layouts after a delay.
 */
package co.teldaren.supertecnicos.General;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.teldaren.supertecnicos.R;
import co.teldaren.supertecnicos.Trabajador.Staticas;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Inicial_activity extends AppCompatActivity {
    ProgressBar Progress;
    FragmentManager fm = null;
    int requestCode;
    AlertDialog.Builder builder;
    TextView mensaje_toast;
    View toast_ok, toast_fail;
    /**
     * Created while the activity is being built on the main thread, so the posted toast runnables
     * run on the main looper.
     */
    final Handler handler = new Handler();
    ImageView logo;
    public InterstitialAd mInterstitialAd;
    /**
     * As an inner class, the listener reaches this activity's fields (logo, fm) directly, besides
     * the reference it gets through setInicialActivity.
     */
    final Localizacion Local = new Localizacion();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicial);
        // Each layout is inflated once and reused by every toast call, which only rewrites its
        // text view.
        toast_ok = getLayoutInflater().inflate(R.layout.toast_ok, null);
        toast_fail = getLayoutInflater().inflate(R.layout.toast_fail, null);
        // This "si" lets location fixes load the login fragment; Inicio_sesion_fragment sets the
        // flag to "no" when its view is created.
        Staticas.activo="si";
        logo= (ImageView) findViewById(R.id.imageView8);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        //Publicidad
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);

        // The ad is shown here only if isLoaded already reports it ready at this point.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }





        // A request is made only when both fine and coarse permission are missing, so coarse alone
        // is enough to start updates. Code 1000 is the one onRequestPermissionsResult checks.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

        } else {

            locationStart();

        }


    }
    @Override
    public void onBackPressed()
    {
        // With setCancelable(false), only the two buttons can close the dialog.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Seguro que quiere salir?")
                .setTitle("CERRAR APLICACION")
                .setCancelable(false)
                .setNegativeButton("CANCELAR",
                        new DialogInterface
                                .OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id)
                            {

                                dialog.cancel();
                            }
                        })
                .setPositiveButton("CONTINUAR",
                        new DialogInterface
                                .OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id)
                            {
                                // Ends the whole process rather than finishing only this activity.
                                System.exit(0);
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Points the listener back at this activity and opens location settings when GPS is off. It
     * then re-checks permission and registers the listener with both the network and the GPS
     * provider.
     */
    private void locationStart() {
        LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // This must come before registration, because onLocationChanged calls
        // inicialActivity.setLocation.
        Local.setInicialActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Opening the settings screen does not block; the method keeps going, so registration
        // still happens while GPS is off.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);

        }
        // requestLocationUpdates needs the permission. If it is missing, the method asks again and
        // returns, and onRequestPermissionsResult calls locationStart once access is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            return;
        }
        // Zero minimum time and zero minimum distance mean every update the provider produces is
        // delivered.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Local);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // If access is granted, location starts. If it is denied but the system would still show a
        // rationale, the prompt is repeated at once. If it is denied for good, nothing happens.
        // Any other request code asks for fine location under code 1000.
        if (requestCode == 1000) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                locationStart();

                return;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // solo mientras el usuario no haya pedido que no se le pregunte más
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

            }

        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(Local);
    }

    public void setLocation(Location loc) {

        // Both coordinates must be nonzero: a fix of 4.6, 0.0 is skipped.
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {

            try {

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Asks for at most one address. An IOException from the geocoder is printed and
                // otherwise ignored.
                List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                if (!list.isEmpty()) {

                    Address DirCalle = list.get(0);

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

    }
    /**
     * Receives fixes from both providers and drives the first switch from the logo to the login
     * screen.
     */
    public class Localizacion implements LocationListener {
        Inicial_activity inicialActivity;
        public Inicial_activity getInicialActivity() {

            return inicialActivity;

        }

        public void setInicialActivity(Inicial_activity inicialActivity) {

            this.inicialActivity= inicialActivity;

        }
        @Override
        public void onLocationChanged(Location loc) {
            // Every fix overwrites the shared coordinates, which Inicio_sesion_fragment copies
            // when its view is created.
            Modelo_mapa.latitud = loc.getLatitude();
            Modelo_mapa.longitud = loc.getLongitude();
            logo.setVisibility(View.INVISIBLE);

            // The fragment is replaced only while the flag is "si". Once the login fragment's view
            // exists the flag reads "no", and later fixes leave the screen as it is.
            if(Staticas.activo=="si"){
                fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.ScreenInicial, new Inicio_sesion_fragment()).commit();

            }




            // inicialActivity is set by locationStart before registration.
            inicialActivity.setLocation( loc);

        }

        @Override
        public void onProviderDisabled(String provider) {

            // A delay of 0 posts the toast to the next pass of the main looper.
            toast_fail("Active el Gps o la precisión alta",0);
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
    /**
     * Sets the message on the shared fail view, builds a new long Toast around it, and shows it
     * delay milliseconds later. Both toasts share one view, so a second call before the first
     * toast shows changes the text of both.
     */
    public void  toast_fail(String toast, int delay) {


        mensaje_toast = (TextView)toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(toast);

        final Toast toast2 = new Toast(this);
        toast2.setView(toast_fail);
        toast2.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable()  {
            public void run()  {
                toast2.show();
            }
        }, delay);

    }
    /**
     * Works the same as toast_fail, but with the shared OK layout and its text view.
     */
    public void toast_ok(String toast,int delay){


        mensaje_toast =(TextView)toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(toast);

        final Toast toast2 = new Toast(this);
        toast2.setView(toast_ok);
        toast2.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable()  {
            public void run()  {
                toast2.show();
            }
        }, delay);

    }
}
