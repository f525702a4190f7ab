package app.playback

/** The app's ad provider: AdSdkInitializer, which starts the GDT SDK. */
interface AdProvider
