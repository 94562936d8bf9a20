package com.zentetec.on.data.gson

/**
 * Api 연동후에 최초의 요청한 값이 json 파싱시에 예외에 대한 처리 클래스
 * rawJsonString : json 데이터 자체에 대한 원본값
 *
 */
class ContentJsonParseException( message : String , val rawJsonString : String = "" ) : Throwable( message
) {
 /**
  * The raw JSON is appended, so an empty rawJsonString leaves a trailing " : ".
  */
 override val message : String? get() = super.message + " : " + rawJsonString
 override val cause : Throwable? get() = super.cause
}
