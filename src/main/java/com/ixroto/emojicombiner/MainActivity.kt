/*
 * Lets the user pick two emoji from a grid of numbered drawables, shows the combined image fetched
 * from a remote folder by the two numbers, and downloads that image to shared storage. The
 * activity switches between a main panel and the grid through i_pantalla, and i_emoji decides
 * which slot the next pick fills. Each pick sets s_emoji1 or s_emoji2, and calcular_emoji builds
 * the image URL and stores it in url_imagen once the load ends; descargar later enqueues that URL
 * with DownloadManager. A counter kept in EmojimixApp.prefs goes up on launch, on each pick and on
 * each download, and decides when a rating panel appears and when an interstitial starts loading;
 * the next pick or download shows that interstitial. A background thread polls the download and
 * shows a toast each time its status text changes.
 */
package com.ixroto.emojicombiner

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ixroto.emojicombiner.databinding.ActivityMainBinding
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Acts as the grid's item click listener, so onItemClick receives taps from binding.scrollEmojis
 * once setupViews registers it.
 */
class MainActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

    /**
     * Set in onCreate before setupViews, which reaches every view through it; it is lateinit, so
     * any use before that throws.
     */
    private lateinit var binding: ActivityMainBinding
    private lateinit var emojiAdapter: emoji_adapter
    /**
     * Backing list for the grid adapter. setupViews replaces it with an empty list before
     * mostrar_lista fills it, so the grid holds 213 items and position p shows drawable a(p+1).
     */
    private var arrayList: ArrayList<emoji_item> = ArrayList()
    private var gridView: GridView? = null
    /**
     * Step of the rating panel: 0 while it asks the first question, 1 after the first button was
     * pressed. Both buttons read it to decide what a press means.
     */
    private var posicion = 0
    /**
     * Which screen is shown: 1 for the main panel, 2 for the emoji grid. onBackPressed uses it to
     * choose between leaving the activity and returning to the main panel.
     */
    private var i_pantalla = 1
    /**
     * Image that descargar downloads. It starts as the result for the default pair 187 and 193,
     * and calcular_emoji replaces it only when a load succeeds or fails.
     */
    private var url_imagen: String = "https://images.example/mix/187_193.png"
    /**
     * Slot the next grid pick fills, 1 or 2, set by tapping emoji1 or emoji2.
     */
    private var i_emoji = 1
    /**
     * Numbers of the chosen drawables, kept as text. They form the result file name, so 187 and
     * 193 give 187_193.png.
     */
    private var s_emoji1 = "187"
    private var s_emoji2 = "193"
    /**
     * Written by the polling thread. s_mensaje holds the latest status text and s_anterior_mensaje
     * the last text that was toasted, so a toast appears only on a change. Both keep their values
     * from one download to the next.
     */
    private var s_mensaje = ""
    private var s_anterior_mensaje = ""
    /**
     * Becomes "no" once the user declines or opens the store page. While it is "no", the rating
     * panel is not shown again.
     */
    private var s_opinion = "none"
    /**
     * Usage counter mirrored in prefs. It goes up on each launch, pick and download.
     */
    private var i_opinion = 0
    /**
     * With 7, the rating panel appears at counts 8, 14, 28, 42 and so on: the first count above 7,
     * then every multiple of 14.
     */
    private var rango_opinion = 7
    private var rango_anuncio = 10
    /**
     * Last loaded interstitial, or null. iniciar_inter's callbacks set it and mostrar_inter reads
     * it.
     */
    private var interstitial: InterstitialAd? = null
    /**
     * Request code sent with the storage permission request.
     */
    var MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 101

    /**
     * Inflates the binding and sets it as the content view before setupViews, because setupViews
     * wires listeners on those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {

        // Reset before filling, because mostrar_lista appends to this field and must start from an
        // empty list.
        arrayList = ArrayList()
        arrayList = mostrar_lista()
        emojiAdapter = emoji_adapter(applicationContext, arrayList)
        binding.scrollEmojis.adapter = emojiAdapter
        binding.scrollEmojis.onItemClickListener = this

        // Same rule as sumar_opinion, run once per launch on the stored count plus one. A stored 7
        // gives 8, which is above 7 and equals 7 + 1, so the panel shows. A stored 13 gives 14, a
        // multiple of 14, so it shows again.
        s_opinion = EmojimixApp.prefs.getOpinion()
        i_opinion = EmojimixApp.prefs.getIntOpinion() + 1
        // Both branches save the raised count; the panel checks are skipped once s_opinion is
        // "no".
        if ( i_opinion >  rango_opinion && s_opinion != "no" ) {
            EmojimixApp.prefs.saveIntOpinion(i_opinion)
            if ( i_opinion == rango_opinion + 1 ){
                binding.reOpinion.visibility = View.VISIBLE
            }
            if ( i_opinion % (rango_opinion*2) == 0 ){
                binding.reOpinion.visibility = View.VISIBLE
            }
        } else {
            EmojimixApp.prefs.saveIntOpinion(i_opinion)
        }

        // With rango_anuncio 10, counts 10, 20, 30… start loading an interstitial. It is shown
        // later by mostrar_inter, and only if loading has finished by then.
        if ( i_opinion % rango_anuncio == 0 ) {
            iniciar_inter()
        }

        // The first press asks the follow-up question, with R.string.valorar as the text and
        // R.string.ahora_no on the second button. A press at step 1 records "no", opens the app's
        // store page with ACTION_VIEW and hides the panel.
        binding.btn1opinion.setOnClickListener {
            if (posicion == 0){
                binding.tvAlert.text = getString(R.string.valorar)
                binding.btn2opinion.text = getString(R.string.ahora_no)
                posicion = 1
            }else{
                s_opinion = "no"
                EmojimixApp.prefs.saveOpinion("no")
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.ixroto.emojicombiner")
                    )
                )
                binding.reOpinion.setVisibility(View.GONE);
            }
        }

        // At step 0 this declines for good by saving "no". At step 1 it restores the panel texts
        // and the step but saves nothing, so the panel can return at a later multiple of 14.
        binding.btn2opinion.setOnClickListener {
            if (posicion == 0){
                s_opinion = "no"
                EmojimixApp.prefs.saveOpinion("no")
                binding.reOpinion.setVisibility(View.GONE);
            }else{
                posicion = 0
                binding.tvAlert.text = getString(R.string.gustar)
                binding.btn2opinion.text = getString(R.string.no)
                binding.reOpinion.setVisibility(View.GONE);
            }
        }

        // Chooses which slot the next grid tap fills and switches to the grid screen; a grid pick
        // or back returns to the main panel.
        binding.emoji1.setOnClickListener {
            i_emoji = 1
            binding.cPrincipal.setVisibility(View.GONE)
            binding.scrollEmojis.setVisibility(View.VISIBLE)
            i_pantalla = 2
        }

        binding.emoji2.setOnClickListener {
            i_emoji = 2
            binding.cPrincipal.setVisibility(View.GONE)
            binding.scrollEmojis.setVisibility(View.VISIBLE)
            i_pantalla = 2
        }

        // Counts the use and shows any interstitial already loaded before the download starts. An
        // ad requested by this same count loads asynchronously, so it can only be shown on a later
        // tap.
        binding.btnDescargar.setOnClickListener {
            sumar_opinion()
            mostrar_inter()
            descargar()
        }

        // The banner stays hidden until it has loaded; onAdLoaded then makes it visible.
        MobileAds.initialize(this) {}
        val adRequest: AdRequest = AdRequest.Builder().build()
        binding.adView.loadAd(adRequest)
        binding.adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                binding.adView.setVisibility(View.VISIBLE)
            }
        }



    }

    /**
     * Without the storage permission, this only asks for it and downloads nothing; the download
     * starts on a call made after the permission is granted. With the permission, url_imagen is
     * downloaded as it stands at the moment of the tap.
     */
    fun descargar(){
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
            )
        }else{
            descargar_url(url_imagen)
        }
    }

    /**
     * Enqueues url with DownloadManager and watches it from a background thread. The text after
     * the last slash is both the title and the file name, so a URL ending in /mix/187_193.png
     * saves 187_193.png.
     */
    private fun descargar_url(url: String) {
        // file.toString() gives the Pictures directory name, which
        // setDestinationInExternalPublicDir then takes as the public directory type.
        val file = File(Environment.DIRECTORY_PICTURES)
        if (!file.exists()) {
            file.mkdirs()
        }
        val downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val uri: Uri = Uri.parse(url)
        // The download may use Wi-Fi or mobile data, but not while roaming.
        val request = DownloadManager.Request(uri)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverRoaming(false)
            .setTitle(url.substring(url.lastIndexOf("/") + 1))
            .setDescription("")
            .setDestinationInExternalPublicDir(
                file.toString(),
                url.substring(url.lastIndexOf("/") + 1)
            )
        // The id returned by enqueue limits the query to this one download.
        val ref: Long = downloadManager.enqueue(request)
        val query = DownloadManager.Query().setFilterById(ref)

        // Polls the download status and shows a toast whenever the message changes
        Thread {
            var downloading = true
            // Each pass opens a new cursor and closes it before the next pass. The loop ends after
            // a pass that reports a successful or failed status.
            while (downloading) {
                val cursor: Cursor = downloadManager.query(query)
                // No row once the download is cancelled or removed from the queue: stop polling
                if (!cursor.moveToFirst()) {
                    cursor.close()
                    break
                }
                // The status column decides both when polling stops and which message is shown.
                val estado: Int = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                if (estado == DownloadManager.STATUS_SUCCESSFUL || estado == DownloadManager.STATUS_FAILED) {
                    downloading = false
                }
                // Repeated polls while the download runs map to the same text, so only the first
                // of them gives a toast. For example, running, running, successful gives two
                // toasts.
                s_mensaje = texto_mensaje(estado)
                if ( s_mensaje != s_anterior_mensaje ) {
                    // Toasts must be shown on the main thread, so the toast is posted there from
                    // the polling thread.
                    runOnUiThread {
                        Toast.makeText(
                            this@MainActivity,
                            s_mensaje,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    s_anterior_mensaje = s_mensaje
                }

                cursor.close()
            }
        }.start()

    }

    /**
     * Maps a DownloadManager status to a message. Paused, pending, running and any unknown status
     * read as in progress; only successful and failed get their own text.
     */
    private fun texto_mensaje(status: Int) : String{
        var texto: String
        when (status) {
            DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                texto = getString(R.string.descargando)
            }
            DownloadManager.STATUS_SUCCESSFUL -> {
                texto = getString(R.string.finalizado)
            }
            DownloadManager.STATUS_FAILED -> {
                texto = getString(R.string.error)
            }
            else -> {
                texto = getString(R.string.descargando)
            }
        }
        return texto
    }

    /**
     * Appends drawables a1 to a213 in order to arrayList and returns that same list. The grid
     * index plus one is therefore the drawable number that colocar_emoji rebuilds by name. Each
     * call appends another 213 items.
     */
    fun mostrar_lista(): ArrayList<emoji_item> {

        arrayList!!.add(emoji_item(R.drawable.a1))
        arrayList!!.add(emoji_item(R.drawable.a2))
        arrayList!!.add(emoji_item(R.drawable.a3))
        arrayList!!.add(emoji_item(R.drawable.a4))
        arrayList!!.add(emoji_item(R.drawable.a5))
        arrayList!!.add(emoji_item(R.drawable.a6))
        arrayList!!.add(emoji_item(R.drawable.a7))
        arrayList!!.add(emoji_item(R.drawable.a8))
        arrayList!!.add(emoji_item(R.drawable.a9))
        arrayList!!.add(emoji_item(R.drawable.a10))
        arrayList!!.add(emoji_item(R.drawable.a11))
        arrayList!!.add(emoji_item(R.drawable.a12))
        arrayList!!.add(emoji_item(R.drawable.a13))
        arrayList!!.add(emoji_item(R.drawable.a14))
        arrayList!!.add(emoji_item(R.drawable.a15))
        arrayList!!.add(emoji_item(R.drawable.a16))
        arrayList!!.add(emoji_item(R.drawable.a17))
        arrayList!!.add(emoji_item(R.drawable.a18))
        arrayList!!.add(emoji_item(R.drawable.a19))
        arrayList!!.add(emoji_item(R.drawable.a20))
        arrayList!!.add(emoji_item(R.drawable.a21))
        arrayList!!.add(emoji_item(R.drawable.a22))
        arrayList!!.add(emoji_item(R.drawable.a23))
        arrayList!!.add(emoji_item(R.drawable.a24))
        arrayList!!.add(emoji_item(R.drawable.a25))
        arrayList!!.add(emoji_item(R.drawable.a26))
        arrayList!!.add(emoji_item(R.drawable.a27))
        arrayList!!.add(emoji_item(R.drawable.a28))
        arrayList!!.add(emoji_item(R.drawable.a29))
        arrayList!!.add(emoji_item(R.drawable.a30))
        arrayList!!.add(emoji_item(R.drawable.a31))
        arrayList!!.add(emoji_item(R.drawable.a32))
        arrayList!!.add(emoji_item(R.drawable.a33))
        arrayList!!.add(emoji_item(R.drawable.a34))
        arrayList!!.add(emoji_item(R.drawable.a35))
        arrayList!!.add(emoji_item(R.drawable.a36))
        arrayList!!.add(emoji_item(R.drawable.a37))
        arrayList!!.add(emoji_item(R.drawable.a38))
        arrayList!!.add(emoji_item(R.drawable.a39))
        arrayList!!.add(emoji_item(R.drawable.a40))
        arrayList!!.add(emoji_item(R.drawable.a41))
        arrayList!!.add(emoji_item(R.drawable.a42))
        arrayList!!.add(emoji_item(R.drawable.a43))
        arrayList!!.add(emoji_item(R.drawable.a44))
        arrayList!!.add(emoji_item(R.drawable.a45))
        arrayList!!.add(emoji_item(R.drawable.a46))
        arrayList!!.add(emoji_item(R.drawable.a47))
        arrayList!!.add(emoji_item(R.drawable.a48))
        arrayList!!.add(emoji_item(R.drawable.a49))
        arrayList!!.add(emoji_item(R.drawable.a50))
        arrayList!!.add(emoji_item(R.drawable.a51))
        arrayList!!.add(emoji_item(R.drawable.a52))
        arrayList!!.add(emoji_item(R.drawable.a53))
        arrayList!!.add(emoji_item(R.drawable.a54))
        arrayList!!.add(emoji_item(R.drawable.a55))
        arrayList!!.add(emoji_item(R.drawable.a56))
        arrayList!!.add(emoji_item(R.drawable.a57))
        arrayList!!.add(emoji_item(R.drawable.a58))
        arrayList!!.add(emoji_item(R.drawable.a59))
        arrayList!!.add(emoji_item(R.drawable.a60))
        arrayList!!.add(emoji_item(R.drawable.a61))
        arrayList!!.add(emoji_item(R.drawable.a62))
        arrayList!!.add(emoji_item(R.drawable.a63))
        arrayList!!.add(emoji_item(R.drawable.a64))
        arrayList!!.add(emoji_item(R.drawable.a65))
        arrayList!!.add(emoji_item(R.drawable.a66))
        arrayList!!.add(emoji_item(R.drawable.a67))
        arrayList!!.add(emoji_item(R.drawable.a68))
        arrayList!!.add(emoji_item(R.drawable.a69))
        arrayList!!.add(emoji_item(R.drawable.a70))
        arrayList!!.add(emoji_item(R.drawable.a71))
        arrayList!!.add(emoji_item(R.drawable.a72))
        arrayList!!.add(emoji_item(R.drawable.a73))
        arrayList!!.add(emoji_item(R.drawable.a74))
        arrayList!!.add(emoji_item(R.drawable.a75))
        arrayList!!.add(emoji_item(R.drawable.a76))
        arrayList!!.add(emoji_item(R.drawable.a77))
        arrayList!!.add(emoji_item(R.drawable.a78))
        arrayList!!.add(emoji_item(R.drawable.a79))
        arrayList!!.add(emoji_item(R.drawable.a80))
        arrayList!!.add(emoji_item(R.drawable.a81))
        arrayList!!.add(emoji_item(R.drawable.a82))
        arrayList!!.add(emoji_item(R.drawable.a83))
        arrayList!!.add(emoji_item(R.drawable.a84))
        arrayList!!.add(emoji_item(R.drawable.a85))
        arrayList!!.add(emoji_item(R.drawable.a86))
        arrayList!!.add(emoji_item(R.drawable.a87))
        arrayList!!.add(emoji_item(R.drawable.a88))
        arrayList!!.add(emoji_item(R.drawable.a89))
        arrayList!!.add(emoji_item(R.drawable.a90))
        arrayList!!.add(emoji_item(R.drawable.a91))
        arrayList!!.add(emoji_item(R.drawable.a92))
        arrayList!!.add(emoji_item(R.drawable.a93))
        arrayList!!.add(emoji_item(R.drawable.a94))
        arrayList!!.add(emoji_item(R.drawable.a95))
        arrayList!!.add(emoji_item(R.drawable.a96))
        arrayList!!.add(emoji_item(R.drawable.a97))
        arrayList!!.add(emoji_item(R.drawable.a98))
        arrayList!!.add(emoji_item(R.drawable.a99))
        arrayList!!.add(emoji_item(R.drawable.a100))
        arrayList!!.add(emoji_item(R.drawable.a101))
        arrayList!!.add(emoji_item(R.drawable.a102))
        arrayList!!.add(emoji_item(R.drawable.a103))
        arrayList!!.add(emoji_item(R.drawable.a104))
        arrayList!!.add(emoji_item(R.drawable.a105))
        arrayList!!.add(emoji_item(R.drawable.a106))
        arrayList!!.add(emoji_item(R.drawable.a107))
        arrayList!!.add(emoji_item(R.drawable.a108))
        arrayList!!.add(emoji_item(R.drawable.a109))
        arrayList!!.add(emoji_item(R.drawable.a110))
        arrayList!!.add(emoji_item(R.drawable.a111))
        arrayList!!.add(emoji_item(R.drawable.a112))
        arrayList!!.add(emoji_item(R.drawable.a113))
        arrayList!!.add(emoji_item(R.drawable.a114))
        arrayList!!.add(emoji_item(R.drawable.a115))
        arrayList!!.add(emoji_item(R.drawable.a116))
        arrayList!!.add(emoji_item(R.drawable.a117))
        arrayList!!.add(emoji_item(R.drawable.a118))
        arrayList!!.add(emoji_item(R.drawable.a119))
        arrayList!!.add(emoji_item(R.drawable.a120))
        arrayList!!.add(emoji_item(R.drawable.a121))
        arrayList!!.add(emoji_item(R.drawable.a122))
        arrayList!!.add(emoji_item(R.drawable.a123))
        arrayList!!.add(emoji_item(R.drawable.a124))
        arrayList!!.add(emoji_item(R.drawable.a125))
        arrayList!!.add(emoji_item(R.drawable.a126))
        arrayList!!.add(emoji_item(R.drawable.a127))
        arrayList!!.add(emoji_item(R.drawable.a128))
        arrayList!!.add(emoji_item(R.drawable.a129))
        arrayList!!.add(emoji_item(R.drawable.a130))
        arrayList!!.add(emoji_item(R.drawable.a131))
        arrayList!!.add(emoji_item(R.drawable.a132))
        arrayList!!.add(emoji_item(R.drawable.a133))
        arrayList!!.add(emoji_item(R.drawable.a134))
        arrayList!!.add(emoji_item(R.drawable.a135))
        arrayList!!.add(emoji_item(R.drawable.a136))
        arrayList!!.add(emoji_item(R.drawable.a137))
        arrayList!!.add(emoji_item(R.drawable.a138))
        arrayList!!.add(emoji_item(R.drawable.a139))
        arrayList!!.add(emoji_item(R.drawable.a140))
        arrayList!!.add(emoji_item(R.drawable.a141))
        arrayList!!.add(emoji_item(R.drawable.a142))
        arrayList!!.add(emoji_item(R.drawable.a143))
        arrayList!!.add(emoji_item(R.drawable.a144))
        arrayList!!.add(emoji_item(R.drawable.a145))
        arrayList!!.add(emoji_item(R.drawable.a146))
        arrayList!!.add(emoji_item(R.drawable.a147))
        arrayList!!.add(emoji_item(R.drawable.a148))
        arrayList!!.add(emoji_item(R.drawable.a149))
        arrayList!!.add(emoji_item(R.drawable.a150))
        arrayList!!.add(emoji_item(R.drawable.a151))
        arrayList!!.add(emoji_item(R.drawable.a152))
        arrayList!!.add(emoji_item(R.drawable.a153))
        arrayList!!.add(emoji_item(R.drawable.a154))
        arrayList!!.add(emoji_item(R.drawable.a155))
        arrayList!!.add(emoji_item(R.drawable.a156))
        arrayList!!.add(emoji_item(R.drawable.a157))
        arrayList!!.add(emoji_item(R.drawable.a158))
        arrayList!!.add(emoji_item(R.drawable.a159))
        arrayList!!.add(emoji_item(R.drawable.a160))
        arrayList!!.add(emoji_item(R.drawable.a161))
        arrayList!!.add(emoji_item(R.drawable.a162))
        arrayList!!.add(emoji_item(R.drawable.a163))
        arrayList!!.add(emoji_item(R.drawable.a164))
        arrayList!!.add(emoji_item(R.drawable.a165))
        arrayList!!.add(emoji_item(R.drawable.a166))
        arrayList!!.add(emoji_item(R.drawable.a167))
        arrayList!!.add(emoji_item(R.drawable.a168))
        arrayList!!.add(emoji_item(R.drawable.a169))
        arrayList!!.add(emoji_item(R.drawable.a170))
        arrayList!!.add(emoji_item(R.drawable.a171))
        arrayList!!.add(emoji_item(R.drawable.a172))
        arrayList!!.add(emoji_item(R.drawable.a173))
        arrayList!!.add(emoji_item(R.drawable.a174))
        arrayList!!.add(emoji_item(R.drawable.a175))
        arrayList!!.add(emoji_item(R.drawable.a176))
        arrayList!!.add(emoji_item(R.drawable.a177))
        arrayList!!.add(emoji_item(R.drawable.a178))
        arrayList!!.add(emoji_item(R.drawable.a179))
        arrayList!!.add(emoji_item(R.drawable.a180))
        arrayList!!.add(emoji_item(R.drawable.a181))
        arrayList!!.add(emoji_item(R.drawable.a182))
        arrayList!!.add(emoji_item(R.drawable.a183))
        arrayList!!.add(emoji_item(R.drawable.a184))
        arrayList!!.add(emoji_item(R.drawable.a185))
        arrayList!!.add(emoji_item(R.drawable.a186))
        arrayList!!.add(emoji_item(R.drawable.a187))
        arrayList!!.add(emoji_item(R.drawable.a188))
        arrayList!!.add(emoji_item(R.drawable.a189))
        arrayList!!.add(emoji_item(R.drawable.a190))
        arrayList!!.add(emoji_item(R.drawable.a191))
        arrayList!!.add(emoji_item(R.drawable.a192))
        arrayList!!.add(emoji_item(R.drawable.a193))
        arrayList!!.add(emoji_item(R.drawable.a194))
        arrayList!!.add(emoji_item(R.drawable.a195))
        arrayList!!.add(emoji_item(R.drawable.a196))
        arrayList!!.add(emoji_item(R.drawable.a197))
        arrayList!!.add(emoji_item(R.drawable.a198))
        arrayList!!.add(emoji_item(R.drawable.a199))
        arrayList!!.add(emoji_item(R.drawable.a200))
        arrayList!!.add(emoji_item(R.drawable.a201))
        arrayList!!.add(emoji_item(R.drawable.a202))
        arrayList!!.add(emoji_item(R.drawable.a203))
        arrayList!!.add(emoji_item(R.drawable.a204))
        arrayList!!.add(emoji_item(R.drawable.a205))
        arrayList!!.add(emoji_item(R.drawable.a206))
        arrayList!!.add(emoji_item(R.drawable.a207))
        arrayList!!.add(emoji_item(R.drawable.a208))
        arrayList!!.add(emoji_item(R.drawable.a209))
        arrayList!!.add(emoji_item(R.drawable.a210))
        arrayList!!.add(emoji_item(R.drawable.a211))
        arrayList!!.add(emoji_item(R.drawable.a212))
        arrayList!!.add(emoji_item(R.drawable.a213))
        return arrayList!!
    }

    /**
     * A grid tap counts as a use, shows any loaded interstitial, returns to the main panel and
     * places the picked emoji. Position 0 is drawable a1.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        sumar_opinion()
        mostrar_inter()
        de_2_a_1()
        binding.tvNoFusion.visibility = View.GONE
        colocar_emoji(position + 1)
    }

    /**
     * Looks the drawable up by name, so i must match a name that mostrar_lista used (1 to 213);
     * getIdentifier gives 0 for an unknown name. Only the slot named by i_emoji is updated, then
     * the combination is fetched using the other slot's current number.
     */
    private fun colocar_emoji(i: Int) {
        val imageResID = resources.getIdentifier(
            "a$i",
            "drawable",
            packageName
        )
        if ( i_emoji == 1 ){
            s_emoji1 = i.toString()
            binding.progressCircular.visibility = View.VISIBLE
            binding.tvNoFusion.visibility = View.GONE
            Glide.with(applicationContext).load(imageResID).centerCrop().into(binding.emoji01)
            calcular_emoji(1)
        }
        // Slot 2 does not hide tvNoFusion here, but onItemClick has already hidden it before this
        // call.
        if ( i_emoji == 2 ){
            s_emoji2 = i.toString()
            binding.progressCircular.visibility = View.VISIBLE
            Glide.with(applicationContext).load(imageResID).centerCrop().into(binding.emoji02)
            calcular_emoji(1)
        }
    }

    fun de_2_a_1(){
        binding.cPrincipal.setVisibility(View.VISIBLE)
        binding.scrollEmojis.setVisibility(View.GONE)
        i_pantalla = 1
    }

    /**
     * Fetches the image named by both numbers into emojiResultado; picks 5 and 12 give 5_12.png.
     * url_imagen changes only when a load ends, so a download tapped while the image is still
     * loading uses the previous image.
     */
    fun calcular_emoji(i: Int) {
        Picasso.get().load("https://images.example/mix/" + s_emoji1 + "_" + s_emoji2 + ".png").
        into(binding.emojiResultado, object: Callback {
            override fun onSuccess() {
                // Stored only after a successful load, so descargar saves the image that is on
                // screen.
                url_imagen = "https://images.example/mix/" + s_emoji1 + "_" + s_emoji2 + ".png"
                binding.progressCircular.visibility = View.GONE
            }

            override fun onError(e: Exception) { //set default image here
                // On failure the placeholder is shown, the no-fusion text appears, and the
                // download falls back to the 1_1 image.
                Glide.with(applicationContext).load(R.drawable.error).centerCrop().into(binding.emojiResultado)
                url_imagen = "https://images.example/mix/1_1.png"
                binding.tvNoFusion.visibility = View.VISIBLE
                binding.progressCircular.visibility = View.GONE
            }

        })
    }

    /**
     * On the main panel, back behaves as usual. On the grid, it returns to the main panel without
     * leaving. The first branch leaves i_pantalla at 1, so at most one branch runs.
     */
    override fun onBackPressed() {
        if ( i_pantalla == 1 ){
            super.onBackPressed()
        }
        if ( i_pantalla == 2 ){
            i_pantalla = 1
            binding.cPrincipal.setVisibility(View.VISIBLE)
            binding.scrollEmojis.setVisibility(View.GONE)
        }
    }

    /**
     * Applies the same thresholds as the launch check in setupViews to each pick and download: the
     * counter goes up, the rating panel may appear, and a multiple of 10 starts an interstitial
     * load. The count is stored in prefs, so the next launch continues from it.
     */
    private fun sumar_opinion(){
        i_opinion++
        if ( i_opinion >  rango_opinion && s_opinion != "no" ) {
            EmojimixApp.prefs.saveIntOpinion(i_opinion)
            if ( i_opinion == rango_opinion + 1 ){
                binding.reOpinion.visibility = View.VISIBLE
            }
            if ( i_opinion % (rango_opinion*2) == 0 ){
                binding.reOpinion.visibility = View.VISIBLE
            }
        } else {
            EmojimixApp.prefs.saveIntOpinion(i_opinion)
        }

        if ( i_opinion % rango_anuncio == 0 ) {
            iniciar_inter()
        }
        EmojimixApp.prefs.saveIntOpinion(i_opinion)
    }

    /**
     * Loads an interstitial asynchronously; the result arrives in a callback, not when this call
     * returns.
     */
    private fun iniciar_inter(){
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The ad is held here until mostrar_inter shows it. A failed load sets it to
                    // null, so nothing is shown.
                    interstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitial = null
                }
            })
    }

    /**
     * Shows the held ad if one has loaded; otherwise the call does nothing.
     */
    private fun mostrar_inter(){
        if (interstitial != null) {
            interstitial!!.show(this)
        }
    }


}
