/*
 * Drives a camera session whose frames land in ImageReaders and go to frame processors, and builds
 * the still, preview and recording capture requests that target those readers. Each change of
 * camera access closes the old readers and makes new ones. There is one preview reader per
 * physical camera id, or a single one when there are none, at a size checked against the stream
 * configuration map. A JPEG reader is added for stills. getSurfaces reports these same readers as
 * session outputs, so the request targets and the session outputs come from the same fields. If a
 * session fails with a non-YUV preview format, the reader provider is moved to YUV and the camera
 * is restarted.
 */
package com.yandex.eye.camera

import access.CameraDevice2
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.media.ImageReader
import android.util.Size
import com.yandex.eye.camera.request.EyeCameraRequestAccumulator
import effects.EffectPlayer
import logging.EyeLog
import preview.PreferredSizeSelector
import processing.DefaultFrameProcessorFactory
import processing.FrameProcessor
import processing.FrameProcessorFactory
import processing.PreviewReaderProvider
import requests.EyeCameraRequestFactory
import requests.RequestParams
import utils.StreamConfigUtils

/**
 * Camera that feeds preview frames through image readers to frame processors
 * and builds the capture requests for them.
 */
class EyeCamera(
    context: Context,
    cameraListener: com.yandex.eye.camera.CameraListener2,
    private val renderMsgSender: RenderMessageSender,
    private val effectPlayer: EffectPlayer,
    private var preferredSize: Size,
    previewImageFormat: Int, // falls back to YUV if the format is not supported
    private val processorFactory: FrameProcessorFactory
) : AbstractCamera(context, cameraListener) {

    private val context: Context = context
    private val cameraListener2: com.yandex.eye.camera.CameraListener2 = cameraListener

    init {
        with(requestAccumulator) {
            // Stabilization and distortion correction are switched on in the inherited request
            // accumulator when the camera is constructed.
            stabilizationSetting = EyeCameraRequestAccumulator.Holder(setting = true)
            distortionCorrectionSetting = EyeCameraRequestAccumulator.Holder(setting = true)
        }
    }

    /**
     * Preview readers, one per physical camera id or a single one. They are null until the first
     * camera access arrives, and their surfaces are the targets of preview and recording requests.
     */
    private var imageReaders: List<ImageReader>? = null

    /**
     * JPEG reader whose surface is the still-capture target; its frames go to the processor made
     * by processorFactory.
     */
    private var imageReader: ImageReader? = null
    private var frameProcessor: FrameProcessor? = null

    /**
     * Holds the preview format in use: it starts from previewImageFormat and is moved to YUV by
     * createPreviewReader or onSessionFail.
     */
    private val readerProvider = PreviewReaderProvider(context, requestedFormatDEBUG = previewImageFormat)

    /**
     * Targets only the JPEG reader; before the first camera access that surface argument is null.
     */
    override fun createStillCaptureRequest(params: RequestParams): EyeCameraRequestFactory {
        val createCaptureBuilder = { cameraAccess: CameraDevice2 ->
            EyeCameraRequestFactory
                .createBuilder(cameraAccess, template = CameraDevice.TEMPLATE_STILL_CAPTURE)
                .apply {
                    EyeCameraRequestFactory.register(this)
                }
        }
        return buildRequest(
            createBuilder = createCaptureBuilder,
            params,
            imageReader?.surface
        )
    }

    override fun createPreviewRequest(params: RequestParams): EyeCameraRequestFactory {
        // Preview requests need the camera characteristics, so a call with no camera access throws
        // at once.
        val cameraAccess = cameraAccess2 ?: throw IllegalStateException()
        val characteristics = cameraAccess.characteristics

        val availableCapabilities =
            characteristics[CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES]
        // A device with private or YUV reprocessing gets the zero-shutter-lag template. A missing
        // capability list gives null, which is not equal to true, so it counts as unsupported.
        val isZeroShutterLagSupported = availableCapabilities?.run {
            this@run.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_PRIVATE_REPROCESSING) ||
                    this@run.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING)
        } == true
        val createBuilder: (CameraDevice2) -> EyeCameraRequestFactory = if (isZeroShutterLagSupported) {
            { access: CameraDevice2 ->
                EyeCameraRequestFactory
                    .createBuilder(access, template = CameraDevice.TEMPLATE_ZERO_SHUTTER_LAG)
                    .apply {
                        EyeCameraRequestFactory.register(this)
                    }
            }
        } else {
            { access: CameraDevice2 ->
                EyeCameraRequestFactory
                    .createBuilder(access, template = CameraDevice.TEMPLATE_PREVIEW)
                    .apply {
                        EyeCameraRequestFactory.register(this)
                    }
            }
        }

        // Every preview reader surface becomes a target; with no readers yet the array is empty.
        val targets = imageReaders?.map { it.surface }?.toTypedArray().orEmpty()
        return buildRequest(createBuilder, params, *targets)
    }

    /**
     * Unlike the still and preview builders, this builder is not passed to register. The request
     * targets the preview readers only, not the JPEG reader.
     */
    override fun createRecordingRequest(params: RequestParams): EyeCameraRequestFactory {
        val createRecordingBuilder = { cameraAccess: CameraDevice2 ->
            EyeCameraRequestFactory
                .createBuilder(cameraAccess, template = CameraDevice.TEMPLATE_RECORD)
        }

        val targets = imageReaders?.map { it.surface }?.toTypedArray().orEmpty()
        return buildRequest(createRecordingBuilder, params, *targets)
    }

    override fun getSurfaces(): List<OutputConfig> {

        // The preview reader at index i is tied to the i-th physical camera id; with ids [a, b],
        // reader 0 gets a and reader 1 gets b. With fewer ids than readers, or no access, viewId
        // is null.
        val assignedImageReaders = (imageReaders?.mapIndexed { index, imageReader ->
            OutputConfig(
                target = imageReader.surface,
                surfaceType = imageReader.imageFormat,
                viewId = cameraAccess2?.physicalCameraIds()?.elementAtOrNull(index)
            )

        } ?: emptyList()) + listOfNotNull(imageReader).map {
            // The JPEG reader comes last in the list and is not tied to a physical camera.
            OutputConfig(
                target = it.surface,
                surfaceType = it.imageFormat
            )
        }

        return assignedImageReaders
    }

    override fun onCameraAccessChange2(oldAccess: CameraDevice2?, newAccess: CameraDevice2?) {
        // The base class runs first, and cameraAccess2 is read after it below.
        super.onCameraAccessChange2(oldAccess, newAccess)

        // Old readers are closed on every change, including when access goes away.
        imageReaders?.forEach(ImageReader::close)
        imageReader?.close()

        if (newAccess == null) return
        val cameraAccess = cameraAccess2 ?: return

        val previewSizeSelector = PreferredSizeSelector(requestedSize = preferredSize)
        val matchingSize = cameraAccess.characteristics[CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP]?.let { config ->
            val landscape = PreferredSizeSelector.LANDSCAPE_PREFERRED
            // A requested (w, h) becomes (h, w). Only when (w, h) equals LANDSCAPE_PREFERRED with
            // its sides swapped is it dropped, so VGA is tried instead.
            val requested = previewSizeSelector.preferredSize
                .takeIf { nonNullSz -> !(nonNullSz.width == landscape.height && nonNullSz.height == landscape.width) }
                ?.let { requestedSize -> Size(requestedSize.height, requestedSize.width) }
            var desiredSize = requested ?: PreferredSizeSelector.VGA
            if (StreamConfigUtils.isSizeSupported(config, desiredSize)) {
                EyeLog.debug("EyeCameraController", "Camera preview supports preferred size = $desiredSize", null)
            } else {
                EyeLog.debug(
                    "EyeCameraController",
                    "Camera preview does not support preferred size. Fall back to HD or VGA",
                    null
                )
                // The fallback order is the requested size, then HD if supported, then VGA, which
                // is used without a support check. With no stream configuration map at all,
                // DEFAULT is used.
                desiredSize = PreferredSizeSelector.HD
                if (!StreamConfigUtils.isSizeSupported(config, desiredSize)) {
                    desiredSize = PreferredSizeSelector.VGA
                }
            }
            desiredSize
        } ?: PreferredSizeSelector.DEFAULT

        // The JPEG reader uses the selector's preview size, which can differ from the matchingSize
        // given to the preview readers.
        val previewSize: Size = previewSizeSelector.getPreviewSize(cameraAccess)

        // one preview reader per physical camera, or a single one if there are none
        imageReaders = cameraAccess.physicalCameraIds().takeIf { ids -> ids.isNotEmpty() }?.map {
            // Each physical camera gets its own reader of the same size, and each reader gets its
            // own processor.
            createPreviewReader(cameraAccess, matchingSize)
        } ?: listOf(element = createPreviewReader(cameraAccess, matchingSize))

        // Up to 3 JPEG images can be held at once, and their frames reach the processor on
        // workerHandler.
        imageReader = ImageReader.newInstance(
            previewSize.width,
            previewSize.height,
            ImageFormat.JPEG,
            3
        ).also {
            frameProcessor = processorFactory.create(cameraAccess).also { processor ->
                it.setOnImageAvailableListener(
                    /*listener = */ FrameAvailableListener(
                        camera = this,
                        frameProcessor = processor,
                        cameraAccess = cameraAccess
                    ),
                    /* handler = */
                    workerHandler
                )
            }
        }
    }

    override fun onSessionFail(throwable: Throwable) {
        // The YUV fallback is used at most once. If YUV is already in use the failure is not
        // retried, so a session that fails in YUV does not restart over and over.
        if (readerProvider.getPreferablePreviewFormat() == ImageFormat.YUV_420_888) {
            return
        }

        readerProvider.switchToYuv()

        // The restart is posted to the worker handler under the name "reInit" instead of running
        // inside the failure callback.
        workerHandler.post("reInit") { restartCamera() }
    }

    /**
     * Builds one preview reader holding up to 3 images and wires it to a new frame processor. That
     * processor comes from DefaultFrameProcessorFactory, not from processorFactory.
     */
    private fun createPreviewReader(cameraAccess: CameraDevice2, previewSize: Size): ImageReader {
        val imageRecordReader = readerProvider.run {
            try {
                ImageReader.newInstance(
                    previewSize.width, previewSize.height, getPreferablePreviewFormat(),
                    3
                )
            } catch (exception: UnsupportedOperationException) {
                EyeLog.warn(
                    "PreviewImageReaderProvider",
                    "Switching to YUV when creating ImageReader instance",
                    null
                )
                // Switching the provider makes later readers and onSessionFail see YUV as well.
                switchToYuv()
                ImageReader.newInstance(
                    previewSize.width,
                    previewSize.height,
                    ImageFormat.YUV_420_888,
                    3
                )
            }
        }

        val processor = DefaultFrameProcessorFactory(
            context = context,
            debugInfo = debugInfo,
            cameraListener2 = cameraListener2,
            renderMsgSender = renderMsgSender,
            effectPlayer = effectPlayer
        ).create(cameraAccess)

        val listener = FrameAvailableListener(
            camera = this,
            frameProcessor = processor,
            cameraAccess = cameraAccess
        )

        // The format is read after the possible switch, so debugInfo names the format actually in
        // use, for example YUV after a fallback.
        val format = readerProvider.getPreferablePreviewFormat()
        with(debugInfo) {
            formatName = when (format) {
                ImageFormat.YUV_420_888 -> "ImageFormat.YUV_420_888"
                PixelFormat.RGBA_8888 -> "PixelFormatType.RGBA_8888"
                else -> "UnknownFormat[$format]"
            }
            size = previewSize
        }
        // Frames are delivered on workerHandler, the same handler the JPEG reader uses.
        imageRecordReader.setOnImageAvailableListener(
            /*listener = */ listener,
            /* handler = */
            workerHandler
        )

        return imageRecordReader
    }

}
