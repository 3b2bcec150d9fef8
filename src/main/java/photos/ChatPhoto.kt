package photos

/** A picture to set as a chat's photo: the uploaded file's id. */
class ChatPhoto(val fileId: String)
