package com.talnolin.promoter.ui

/**
 * Top-level public constant, so any file can use it without an activity instance.
 */
const val FILE_NAME = "file_name"
