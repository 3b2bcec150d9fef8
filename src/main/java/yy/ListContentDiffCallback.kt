package yy

typealias ListContentDiffCallback = listcontent.ListContentDiffCallback
