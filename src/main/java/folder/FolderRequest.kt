package folder

import io.flutter.plugin.common.MethodChannel

/** A folder pick waiting for the system picker: the reply to send. */
class FolderRequest(val result: MethodChannel.Result)
