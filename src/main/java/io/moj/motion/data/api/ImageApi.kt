package io.moj.motion.data.api

/**
 * The image server of the environment (the images the app stores there are read back through
 * imagesRetrievalApiUrl). Its OkHttp client signs every call with ImageApiInterceptor and allows
 * long uploads. The present code calls no method of it yet.
 */
interface ImageApi
