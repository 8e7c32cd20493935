package com.talnolin.promoter.ui

/**
 * Intent extra key for the file name, with extension, that EditActivity opens.
 */
const val TEXT_TITLE = "text_title"
const val TEXT_CONTENT = "text_content"
