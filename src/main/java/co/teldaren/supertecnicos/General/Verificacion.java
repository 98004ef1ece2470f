/*
 * Lets a signed-in user pick an image from the device's media store and upload it as a multipart
 * request to Url.url, together with the user name, password and id held in Modelo_usuario. Storage
 * permission is requested when the view is created and again on each tap until it is granted; only
 * then does the button open the picker. The picker's result arrives in onActivityResult, which
 * turns the content Uri into a file path with getRealPathFromUri and starts the upload. A delegate
 * then reacts to the upload's progress, errors and final server reply.
 */
package co.teldaren.supertecnicos.General;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.teldaren.supertecnicos.R;
import co.teldaren.supertecnicos.Url.Url;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

public class Verificacion extends Fragment {
    RequestQueue requestQueue;
    JsonRequest jsonRequest;
    /**
     * Equals SELECT_FILE, so the request code used to start the picker is the one onActivityResult
     * accepts.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private Bitmap bitmap;
    private GoogleApiClient GoogleApiClient;
    private static final int SELECT_FILE = 1;
    Context context;
    Button cargar_contrato;
    ImageView vista_previa;
    String codificado;

    String url;
    String msg;
    View toast_ok, toast_fail;
    TextView mensaje_toast;
    final Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both toast layouts are inflated once and reused by every toast call, which only replaces
        // their text.
        toast_ok = getActivity().getLayoutInflater().inflate(R.layout.toast_ok, null);
        toast_fail = getActivity().getLayoutInflater().inflate(R.layout.toast_fail, null);

        View vista = inflater.inflate(R.layout.fragment_verificacion, container, false);
        vista_previa =(ImageView) vista.findViewById(R.id.img_vista_previa_fragment_verificacion);

        cargar_contrato=(Button) vista.findViewById(R.id.btn_cargar_contrato_fragment_verificar);
 // url I ------------------------------------------------------------------
         Url.credenciales(Modelo_usuario.usuario, Modelo_usuario.password);
// url F ------------------------------------------------------------------
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Nothing in this fragment reacts to the answer for request code 1000, so after
            // granting access the user taps the button again to open the picker.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }


        cargar_contrato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                }else {
                    // Opens a chooser titled certificado for images; the chosen item returns to
                    // onActivityResult with request code SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "certificado"), SELECT_FILE);
                }
            }
        });
        context=getContext();
        return vista;
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and a null intent are ignored.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
            Uri Direccion = data.getData();
            try {
                // The picked content Uri is resolved to a file path for the upload; any exception
                // from the lookup or request setup lands in the catch below.
                File file = new File(getRealPathFromUri(getContext(), Direccion));
                // A random UUID identifies this upload to the upload service.
                String uploadId = UUID.randomUUID().toString();
                // Sends the file under the field imagen, with the credentials and a tconsulta of
                // cargar_certificado, allowing up to two retries.
                new MultipartUploadRequest(getActivity().getApplicationContext(), uploadId, Url.url)
                        .addFileToUpload(file.getPath(), "imagen")
                        .addParameter("usuario",Modelo_usuario.usuario)
                        .addParameter("password",Modelo_usuario.password)
                        .addParameter("id_usuario",Modelo_usuario.id_usuario)
                        .addParameter("tconsulta","cargar_certificado")
                        .setMaxRetries(2)
                        .setDelegate(new UploadStatusDelegate() {
                            @Override
                            public void onProgress(final UploadInfo uploadInfo) {
                                // Each callback returns early once the fragment is no longer
                                // added, since toasts and navigation need its context and
                                // activity.
                                if (!isAdded()) return;
                                toast_ok("Cargando "+uploadInfo.getProgressPercent()+"%",0);
                            }
                            @Override
                            public void onError(final UploadInfo uploadInfo, final Exception exception) {
                                if (!isAdded()) return;
                                // An upload error is answered by asking again for storage
                                // permission; the exception itself is not shown.
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                            }
                            @Override
                            public void onCompleted(final UploadInfo uploadInfo, final ServerResponse serverResponse) {
                                // la pantalla pudo cerrarse mientras se subía el archivo
                                if (!isAdded()) return;
                                Toast.makeText(getContext(), serverResponse.getBodyAsString(), Toast.LENGTH_LONG).show();
                                // Only these two exact bodies count as success and send the user
                                // to the login fragment; any other reply stays visible only in the
                                // plain toast above.
                                if (serverResponse.getBodyAsString().equals("Certificado enviado correctamente")||serverResponse.getBodyAsString().equals("Certificado ya existente")){
                                    toast_ok("Certificado enviado correctamente",0);
                                    Inicio_sesion_fragment iniciar=new Inicio_sesion_fragment();
                                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.ScreenInicial,iniciar).addToBackStack(null).commit();
                                }

                            }

                            @Override
                            public void onCancelled(final UploadInfo uploadInfo) {
                                if (!isAdded()) return;
                                // A cancelled upload shows only the progress percent it had
                                // reached.
                                toast_fail(uploadInfo.getProgressPercent()+"", 0);
                            }
                        })
                        .startUpload();

            } catch (Exception e) {
                // Both the plain and the localized exception messages go into one fail toast.
                toast_fail(e.getMessage() + " " + e.getLocalizedMessage(), 0);
            }
        }
    }
    /**
     * Queries the content resolver for the DATA column of the given Uri and returns the first
     * row's value; the finally block closes the cursor even when the lookup throws.
     */
    public static String getRealPathFromUri(final Context context, final Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Writes msg into the reused fail layout and shows it as a long toast after demora
     * milliseconds.
     */
    public void toast_fail(String msg, int demora) {
        mensaje_toast = (TextView) toast_fail.findViewById(R.id.Mensaje_toast_fail);
        mensaje_toast.setText(msg);
        final Toast toast = new Toast(getContext());
        toast.setView(toast_fail);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, demora);

    }

    /**
     * Same steps as toast_fail, but with the success layout and its message view.
     */
    public void toast_ok(String msg, int demora) {
        mensaje_toast = (TextView) toast_ok.findViewById(R.id.Mensaje_toast_ok);
        mensaje_toast.setText(msg);
        final Toast toast = new Toast(getContext());
        toast.setView(toast_ok);
        toast.setDuration(Toast.LENGTH_LONG);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, demora);
    }
}
