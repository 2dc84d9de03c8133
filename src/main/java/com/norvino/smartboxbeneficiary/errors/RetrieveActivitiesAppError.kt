/*
 * Copies every field of an existing AppError into this distinct subclass.
 */
package com.norvino.smartboxbeneficiary.errors

class RetrieveActivitiesAppError (error: AppError): AppError(
    type = error.type , code = error.code , title = error.title , message = error.message , other = error.other , yesButton = error.yesButton
)
