package vn.lanralix.android.collectionx
