package mentions

import disposable.Disposable

/** The spans set on a text; closing it ends what they follow. */
interface SpanHandle : Disposable
