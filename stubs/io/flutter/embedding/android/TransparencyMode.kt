// Stand-in for the Flutter embedding's surface modes (io.flutter.embedding.android).
package io.flutter.embedding.android

enum class TransparencyMode { opaque, transparent }

enum class RenderMode { surface, texture, image }
