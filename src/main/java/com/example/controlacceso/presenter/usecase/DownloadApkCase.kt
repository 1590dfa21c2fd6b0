package com.example.controlacceso.presenter.usecase

import android.content.Context
import com.example.controlacceso.repository.AccessRepository
import com.example.controlacceso.util.SessionManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import okio.buffer
import okio.sink

/**
 * Clase que contiene la logica para descargar el archivo apk de la ultima actualizacion
 * generada para ser instalada.
 * @param repo es el repositorio de datos
 */
class DownloadApkCase(private val repo: AccessRepository,
                      private val sessionManager: SessionManager
) {


    /**
     *  MEtodo principal que ejecuta el repositorio para descargar el apk de la ultima actualizacion
     *  @param ctx contexto
     *  @param token
     *  @param deviceId identificador del dispositivo
     */
    suspend operator fun invoke(ctx: Context,token: String, deviceId: String): Boolean {
        // Network and file work run on the IO dispatcher, so callers may invoke this from the main
        // thread.
        return withContext(Dispatchers.IO) {
            // The download address is fetched first with the same token, and the APK request then
            // goes to that address.
            val url = repo.getDownloadurl(token,sessionManager.makeUrlDownLoad())
            val apkResponse = repo.downloadApk(deviceId, token, url)
            if (apkResponse.isSuccess()) {
                // Only a successful response is written; any other state returns false without
                // touching the file.
                saveToFile(ctx, apkResponse.data)
            } else
                false
        }
    }

    /**
     * Metodo que guarda el archivo en el celular.
     * @param ctx contexto
     * @param data Cuerpo de la respuesta.
     */
    private fun saveToFile(ctx: Context, data : ResponseBody?) : Boolean{
        return if (data!= null){
            // A fixed name in the app's external files directory means each download replaces the
            // previous APK.
            val file = File(ctx.getExternalFilesDir(null), "TA_Control_Acceso.apk")
            val sink = file.sink().buffer()
            // Both source and sink are closed by use blocks, and true comes back only after
            // writeAll has copied the body.
            data.source().use { source ->
                sink.use { it.writeAll(source) }
                true
            }
        } else
            false
    }

}
