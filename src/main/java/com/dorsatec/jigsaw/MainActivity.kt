/*
 * Hosts the jigsaw app's menus, game screen and dialogs as fragments in one container, and listens
 * to their callbacks. Full-screen menus replace one another through addFragment, while dialogs are
 * stacked on top through addDialogFragment, so the back stack depth tells onBackPressed whether a
 * dialog is open. A picture reaches the game either from a built-in category or from a gallery or
 * camera photo. A photo is scaled to a 512-pixel short side, optionally rotated, and cropped to a
 * square before being stored in param.bitmap. At startup the activity also resolves ad consent and
 * initialises the ad manager with the resulting personalisation choice.
 */
package com.dorsatec.jigsaw

import android.annotation.SuppressLint
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.dorsatec.jigsaw.enums.Background
import com.dorsatec.jigsaw.fragments.AbsDialogParent
import com.dorsatec.jigsaw.fragments.CustomizeMenu
import com.dorsatec.jigsaw.fragments.DialogRate
import com.dorsatec.jigsaw.fragments.DialogRestartGame
import com.dorsatec.jigsaw.fragments.DialogSettings
import com.dorsatec.jigsaw.fragments.DialogWinner
import com.dorsatec.jigsaw.fragments.MainMenu
import com.dorsatec.jigsaw.fragments.PhotoMenu
import com.dorsatec.jigsaw.fragments.StartPortraitGame
import com.dorsatec.jigsaw.managers.AdManager
import com.dorsatec.jigsaw.managers.BackManager
import com.dorsatec.jigsaw.managers.PicturesManager
import com.dorsatec.jigsaw.managers.SavedGamesManager
import com.dorsatec.jigsaw.managers.Sound
import com.dorsatec.jigsaw.managers.SoundManager
import com.dorsatec.jigsaw.util.PermissionUtil
import com.dorsatec.jigsaw.views.Flag

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Fragments call back into this activity rather than into each other, so shared state such as
 * param, photoBitmap and the managers lives here.
 */
class MainActivity : AppCompatActivity(), MainMenu.OnMainMenuListener,
        PhotoMenu.OnPhotoMenuListener, CustomizeMenu.OnCustomizeMenuListener, AbsDialogParent.OnAbsDialogParentListener,
        StartPortraitGame.OnStartGameListener, DialogWinner.OnDialogWinnerListener, DialogSettings.OnDialogSettingsListener,
        DialogRestartGame.OnDialogRestartGameListener, DialogRate.OnDialogRateListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells gallery and camera results
     * apart only by these two values.
     */
    private val selectFile = 1
    private val selectCamera = 0
    /**
     * The camera writes into this temporary file, which is deleted once its picture has been
     * decoded in onActivityResult.
     */
    private var fileCamera: File? = null
    /**
     * Stays Uri.EMPTY until the camera is launched; camera results are read back from this Uri,
     * not from the returned Intent.
     */
    private var uriCamera: Uri = Uri.EMPTY
    /**
     * Lazy, so applicationContext is read only on first use after onCreate has begun, not while
     * the Activity's fields are being initialised.
     */
    private val picturesManager by lazy { PicturesManager(applicationContext) }
    private val mainMenu = MainMenu()
    private val photoMenu = PhotoMenu()
    val soundManager by lazy { SoundManager(applicationContext) }
    private val customizeMenu = CustomizeMenu()
    val savedGamesManager by lazy { SavedGamesManager(applicationContext) }
    private val adManager by lazy { AdManager(this@MainActivity) }
    private val backManager by lazy { BackManager(applicationContext) }
    private val startPortraitGame = StartPortraitGame()
    val param by lazy { Param(applicationContext) }
    private val dialogSettings = DialogSettings()
    private val dialogWinner = DialogWinner()
    private val dialogRestartGame = DialogRestartGame()
    private val dialogRate = DialogRate()

    /**
     * Null until some other object assigns them; calls through them are skipped while null.
     */
    var onPhotoMenuUpdateListener: OnPhotoMenuUpdateListener? = null
    var onGameListener: OnGameListener? = null
    /**
     * Holds the Boolean returned by the ad manager's last showCustomizeAd or showStartAd call.
     */
    var isShowBlackScreen = false
    var isRotatePuzzle = false
    /**
     * Replaced by each scaled gallery or camera picture and by each rotation;
     * onButtonStartPhotoMenu resets it after cropping, so the next visit does not reuse the
     * cropped source.
     */
    var photoBitmap = defaultBitmap(512)
    /**
     * Set just before adManager.init, so it is already current when the ad manager starts.
     */
    var isPersonalisedAds = true
    /**
     * Kept as a field so the form's own loaded callback can reach the built instance and show it.
     */
    private var form: ConsentForm? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        PermissionUtil.checkPermission(this)
        // Needs setContentView to have run first; restores the background last stored in
        // backManager.
        findViewById<FrameLayout>(R.id.mainLayout).setBackgroundResource(backManager.currentBack.bigResId)
        // The consent update is asynchronous, so the main menu is added before ads are
        // initialised.
        checkForConsent()
        addFragment(mainMenu)
    }

    /**
     * Maps the stored consent status to an ad mode. PERSONALIZED and NON_PERSONALIZED are applied
     * directly. UNKNOWN opens the consent form only when the user is in the EEA or the location is
     * unknown, and otherwise uses personalised ads. A failed update falls back to non-personalised
     * ads, so adManager.init runs on every outcome except an UNKNOWN that opens the form, which
     * defers it to the form callbacks.
     */
    private fun checkForConsent() {
        val consentInformation = ConsentInformation.getInstance(applicationContext)
        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                when (consentStatus) {
                    ConsentStatus.PERSONALIZED -> showPersonalizedAds()
                    ConsentStatus.NON_PERSONALIZED -> showNonPersonalizedAds()
                    ConsentStatus.UNKNOWN -> {
                        if (ConsentInformation.getInstance(baseContext).isRequestLocationInEeaOrUnknown) {
                            requestConsent()
                        } else {
                            showPersonalizedAds()
                        }
                    }
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                showNonPersonalizedAds()
            }
        })
    }

    /**
     * Builds a form that offers both personalised and non-personalised options; privacyUrl stays
     * null if the URL cannot be parsed. Loading is asynchronous and onConsentFormLoaded shows the
     * form, which is why form is assigned before load is called. The settings dialog also calls
     * this, so adManager.init can run again after startup.
     */
    private fun requestConsent() {
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL("https://privacy-policy.example/")
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        form = ConsentForm.Builder(this, privacyUrl)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        form?.show()
                    }

                    override fun onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    // A null status leaves the ad mode and adManager untouched; UNKNOWN is treated
                    // like a refusal and gives non-personalised ads.
                    override fun onConsentFormClosed(
                            consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                        if (consentStatus != null) {
                            when (consentStatus) {
                                ConsentStatus.PERSONALIZED -> showPersonalizedAds()
                                ConsentStatus.NON_PERSONALIZED -> showNonPersonalizedAds()
                                ConsentStatus.UNKNOWN -> showNonPersonalizedAds()
                            }
                        }
                    }

                    // A form error also falls back to non-personalised ads, so the ad manager is
                    // still initialised.
                    override fun onConsentFormError(errorDescription: String?) {
                        showNonPersonalizedAds()
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build()

        form?.load()
    }

    private fun showPersonalizedAds() {
        Log.d("consent", "Showing Personalized ads")
        isPersonalisedAds = true
        adManager.init()
    }

    private fun showNonPersonalizedAds() {
        Log.d("consent", "Showing Non-Personalized ads")
        isPersonalisedAds = false
        adManager.init()
    }

    /**
     * Only the read-storage request code is handled; an empty grantResults counts as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PermissionUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getString(R.string.toast_permission_added).showMessage()
                } else {
                    getString(R.string.dialog_permission_title).showMessage()
                }
            }
        }
    }

    /**
     * A gallery result needs a data Intent that carries the picked Uri, while a camera result is
     * read from uriCamera; cancelled results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == selectFile && resultCode == RESULT_OK && data != null) {
            createBitmapFromGalleryOrCamera(data.data)
        } else if (requestCode == selectCamera && resultCode == RESULT_OK) {
            createBitmapFromGalleryOrCamera(uriCamera)
            // Runs after the call above has decoded the picture into a bitmap, so the temporary
            // file is no longer needed.
            fileCamera?.delete()
        }
    }

    private fun String.showMessage() =
            Toast.makeText(applicationContext, this, Toast.LENGTH_SHORT).show()

    /**
     * MainMenu
     */
    override fun onButtonPhotoClickMainMenu() {
        soundManager.playSound(Sound.BUTTON_CLICK)
        addFragment(photoMenu)
    }

    override fun onButtonSettingsClickMainMenu() {
        soundManager.playSound(Sound.BUTTON_CLICK)
        addDialogFragment(dialogSettings)
    }

    /**
     * A grid pick is a built-in picture, so photoPuzzle is cleared and the position serves both as
     * pictureNumber and as the source of param.bitmap.
     */
    override fun onGridItemClickMainMenu(position: Int) {
        soundManager.playSound(Sound.BUTTON_CLICK)
        param.photoPuzzle = false
        param.pictureNumber = position
        param.bitmap = picturesManager.getCategoryBitmap(position)
        addFragment(customizeMenu)
    }

    /**
     * PhotoMenu
     */
    override fun onButtonStartGalleryPhotoMenu() {
        // Does nothing when the permission check returns false; a missing picker app is silently
        // ignored.
        if (PermissionUtil.checkPermission(this))
            try {
                startActivityForResult(Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), selectFile)
            } catch (e: ActivityNotFoundException) { }
    }

    /**
     * Passes the empty file's Uri as EXTRA_OUTPUT so the camera writes there; the result returns
     * to onActivityResult under selectCamera.
     */
    override fun onButtonStartCameraPhotoMenu() {
        if (PermissionUtil.checkPermission(this)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            fileCamera = getEmptyFile(this)
            if (Build.VERSION.SDK_INT > 23) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                uriCamera = FileProvider.getUriForFile(this, "com.dorsatec.jigsaw.fileProvider", fileCamera!!)
            } else
                uriCamera = Uri.fromFile(fileCamera)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera)
            startActivityForResult(intent, selectCamera)
        }
    }

    /**
     * Refused unless photoPuzzle is set; otherwise draws the photo into a new bitmap with width
     * and height swapped and pushes the result to the photo menu.
     */
    override fun onButtonRotatePhotoMenu() {
        if (!param.photoPuzzle)
            getString(R.string.error_choosing_picture).showMessage()
        else {
            val width = photoBitmap.width
            val height = photoBitmap.height
            val bitmapRotation = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapRotation)
            val matrix = Matrix()
            matrix.setRotate(90f)
            // Rotating by 90 degrees maps (x, y) to (-y, x), which lies left of the canvas, and
            // shifting right by the old height brings it back. For a 768x512 photo the result is
            // 512x768, and the source point (0, 511) lands at (1, 0).
            matrix.postTranslate(height.toFloat(), 0f)
            canvas.drawBitmap(photoBitmap, matrix, Paint(Paint.ANTI_ALIAS_FLAG))
            photoBitmap = bitmapRotation
            onPhotoMenuUpdateListener?.setBitmapFromGalleryOrCamera(photoBitmap)
        }
    }

    /**
     * Crops photoBitmap to a square using the view's drag offset, which is converted back into
     * bitmap pixels by dividing by scaleFactor.
     */
    override fun onButtonStartPhotoMenu(flag: Flag, dX: Float, dY: Float, scaleFactor: Float) {
        if (!param.photoPuzzle)
            getString(R.string.error_choosing_picture).showMessage()
        else {
            var left = 0f
            var top = 0f
            // With VERTICAL the side is the width and only the vertical offset is used; otherwise
            // the side is the height and only the horizontal offset is used. For a 512x1024 photo
            // with dY 200 and scaleFactor 2, top is 100 and the square covers rows 100 to 611.
            val widthHeight = if (flag == Flag.VERTICAL) {
                top = dY / scaleFactor
                photoBitmap.width } else {
                left = dX / scaleFactor
                photoBitmap.height
            }
            val bitmapResult = Bitmap.createBitmap(widthHeight, widthHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmapResult)
            val path = Path()
            path.addRect(0f, 0f, widthHeight.toFloat(), widthHeight.toFloat(), Path.Direction.CCW)
            canvas.clipPath(path)
            // Drawing at (-left, -top) shifts the wanted region to the origin, and the clip keeps
            // it inside the square.
            canvas.drawBitmap(photoBitmap, -left, -top, Paint(Paint.ANTI_ALIAS_FLAG))
            param.bitmap = bitmapResult
            photoBitmap = defaultBitmap(512)
            addFragment(customizeMenu)
        }
    }

    /**
     * Customize
     */
    override fun onButtonStartClickCustomizeMenu() {
        addFragment(startPortraitGame)
    }

    /**
     * StartGame
     */
    override fun onButtonSettingsClickStartGame() {
        addDialogFragment(dialogSettings)
    }

    override fun onButtonRestartClickStartGame() {
        addDialogFragment(dialogRestartGame)
    }

    override fun onDialogWinnerStartStartGame() {
        addDialogFragment(dialogWinner)
    }

    /**
     * General Dialog user cancel action
     */
    override fun onButtonExitClickDialog() {
        soundManager.playSound(Sound.BUTTON_CLICK)
        // Shared cancel handler: popping removes the top back stack entry, which is the dialog
        // added by addDialogFragment.
        fragmentManager.popBackStack()
    }

    /**
     * DialogWinner
     */
    override fun onStartDialogRateDialogWinner() {
        addDialogFragment(dialogRate)
    }

    /**
     * After a successful save, asks the media scanner to index the file so that gallery apps list
     * it; a failed save shows nothing.
     */
    override fun onButtonSaveImageClickDialogWinner() {
        soundManager.playSound(Sound.BUTTON_CLICK)
        if (PermissionUtil.checkPermission(this)) {
            val path = saveImageToGallery(param.bitmap)
            if (path != null) {
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.data = Uri.fromFile(File(path))
                sendBroadcast(mediaScanIntent)
                "Successful!".showMessage()
            }
        }
    }

    /**
     * DialogSettings
     */
    override fun onButtonRateClickDialogSettings() {
        soundManager.playSound(Sound.BUTTON_CLICK)
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.dorsatec.jigsaw")
            startActivity(intent)
        } catch (e: Exception) { }
    }

    /**
     * Applies the background at once and stores it in backManager, which onCreate reads on the
     * next start.
     */
    override fun onBackItemClickDialogSettings(background: Background) {
        soundManager.playSound(Sound.BUTTON_CLICK)
        findViewById<FrameLayout>(R.id.mainLayout).setBackgroundResource(background.bigResId)
        backManager.currentBack = background
    }

    override fun onButtonConsentClickDialogSettings() {
        requestConsent()
    }

    /**
     * DialogRestartGame
     */
    override fun onButtonNoClickDialogRestartGame() {
        fragmentManager.popBackStack()
    }

    override fun onButtonRestartClickDialogRestartGame() {
        // The game is told to restart before the dialog is popped.
        onGameListener?.onRestartGame()
        fragmentManager.popBackStack()
    }

    /**
     * DialogRate
     */
    override fun onButtonRateClickDialogRate() {
        soundManager.playSound(Sound.BUTTON_CLICK)
        // The dialog is popped first, so it is gone even if no app can open the market Uri.
        fragmentManager.popBackStack()
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=com.dorsatec.jigsaw")
            startActivity(intent)
        } catch (e: Exception) { }
    }

    /**
     * extras functions
     */
    @SuppressLint("SimpleDateFormat")
    private fun saveImageToGallery(bitmap: Bitmap): String? {
        // Names the file by the current time to the second and writes it at full JPEG quality to
        // the root of external storage. use closes the stream, and an IOException returns null
        // instead of a path.
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
                .format(Date())
        val storageDir = Environment.getExternalStorageDirectory()
        val image = File(storageDir, "$timeStamp.jpeg")
        try {
            FileOutputStream(image).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }
        } catch (e: IOException) {
            return null
        }

        return image.absolutePath
    }

    /**
     * Scales so the shorter side is 512 and the aspect ratio is kept, using integer division. A
     * 1000x2000 photo becomes 512x1024 and a 3000x2000 one becomes 768x512, while a square takes
     * the else branch and becomes 512x512. If decoding returns null, only a toast is shown.
     */
    private fun createBitmapFromGalleryOrCamera(uriResult: Uri) {
        val bitmap = getBitmapFromUri(this, uriResult)
        val bitmapSize = 512
        if (bitmap != null) {
            val width = bitmap.width
            val height = bitmap.height
            val scaledBitmap = if (width < height) {
                Bitmap.createScaledBitmap(bitmap, bitmapSize, height * bitmapSize / width, true)
            } else {
                Bitmap.createScaledBitmap(bitmap, width * bitmapSize / height, bitmapSize, true)
            }
            onPhotoMenuUpdateListener?.setBitmapFromGalleryOrCamera(scaledBitmap)
            photoBitmap = scaledBitmap
        } else
            getString(R.string.error_file_not_found).showMessage()
    }

    /**
     * Does nothing if the fragment is already added or its tag is present; otherwise it pops one
     * entry and adds the new fragment, so menus replace each other. Passing false for
     * isShowCustomizeAd lets onBackPressed return to the customize menu without showing the
     * customize ad.
     */
    private fun addFragment(fragment: Fragment, isShowCustomizeAd: Boolean = true) {
        val className = fragment.javaClass.simpleName
        if (!fragment.isAdded && fragmentManager.findFragmentByTag(className) == null) {
            if (fragmentManager.backStackEntryCount != 0)
                fragmentManager.popBackStack()
            if (className == customizeMenu.javaClass.simpleName && isShowCustomizeAd)
                isShowBlackScreen = adManager.showCustomizeAd()
            commitFragment(fragment, className)
        }
    }

    /**
     * Pops nothing, so the dialog sits on top of the current screen and the back stack depth
     * becomes two.
     */
    private fun addDialogFragment(fragment: Fragment) {
        val className = fragment.javaClass.simpleName
        if (!fragment.isAdded && fragmentManager.findFragmentByTag(className) == null)
            commitFragment(fragment, className)
    }

    /**
     * Each fragment is tagged with its simple class name, which is what the duplicate checks and
     * onBackPressed look up; any exception from the commit is swallowed and the fragment is simply
     * not shown.
     */
    private fun commitFragment(fragment: Fragment, className: String) {
        try {
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, className)
                    .addToBackStack(null)
                    .commit()
        } catch (e: Exception) { }
    }

    /**
     * More than one entry means a dialog is open, so it is dismissed first. In the game, back
     * notifies the game, shows the start ad and returns to the customize menu without the
     * customize ad. From the main menu back finishes the activity; from any other menu it returns
     * to the main menu.
     */
    override fun onBackPressed() {
        if (fragmentManager.backStackEntryCount > 1)
            fragmentManager.popBackStack()
        else if (fragmentManager.findFragmentByTag(startPortraitGame.javaClass.simpleName) != null) {
            onGameListener?.onBackPressed()
            isShowBlackScreen = adManager.showStartAd()
            addFragment(customizeMenu, false)
        }
        else if (fragmentManager.backStackEntryCount == 1) {
            if (fragmentManager.findFragmentByTag(mainMenu.javaClass.simpleName) != null)
                finish()
            else {
                // Leaving the customize menu ends a photo puzzle; the photo menu keeps its pick.
                if (fragmentManager.findFragmentByTag(customizeMenu.javaClass.simpleName) != null)
                    param.photoPuzzle = false
                addFragment(mainMenu)
            }
        }
    }

    /**
     * onBackPressed is called before the game is left, and onRestartGame when the restart dialog
     * is confirmed.
     */
    interface OnGameListener {
        fun onBackPressed()
        fun onRestartGame()
    }

    /**
     * Receives each newly scaled or rotated photo.
     */
    interface OnPhotoMenuUpdateListener {
        fun setBitmapFromGalleryOrCamera(bitmap: Bitmap)
    }
}
