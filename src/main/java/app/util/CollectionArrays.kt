/*
 * Copies a collection into an Array<Any?> while allowing for a size that changes during iteration.
 * Each copy starts from the reported size, grows by about half whenever the array fills and the
 * iterator still has elements, and trims the array if the iterator runs out early. toObjectArray
 * allocates a new array, or returns the shared empty one. toTypedArray reuses the caller's array
 * when it is large enough; otherwise it allocates an array of the same component type.
 */
package app.util

/**
 * This zero-length array is shared by every empty result.
 */
@JvmField
val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

// 将集合元素复制到新的数组, 迭代时集合大小变化也能正确处理
fun Collection<*>.toObjectArray(): Array<Any?> {
    val s = this.size
    if (s == 0) return EMPTY_ARRAY
    val it = this.iterator()
    // This returns empty if the iterator yields nothing, even though size reported elements.
    if (!it.hasNext()) return EMPTY_ARRAY
    var elements = arrayOfNulls<Any?>(s)
    var i = 0
    while (true) {
        elements[i++] = it.next()
        if (i >= elements.size) {
            if (!it.hasNext())
                return elements
            // The array grows to about 1.5 times its size, so i = 10 gives (31) >>> 1 = 15.
            var newSize = (i * 3 + 1).ushr(1)
            // If the growth overflows, newSize is capped at Int.MAX_VALUE - 2; once i has reached
            // that cap, an OutOfMemoryError is thrown.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            elements = elements.copyOf(newSize)
        } else if (!it.hasNext()) {
            // When the iterator ends before the array is full, only the i filled slots are
            // returned.
            return elements.copyOf(i)
        }
    }
}

// 将集合元素复制到给定数组, 空间不足时创建同类型的新数组
fun Collection<*>.toTypedArray(array: Array<Any?>): Array<Any?> {
    val size = this.size
    if (size == 0) {
        if (array.size > 0) {
            // Writing null at index 0 marks that the collection had no elements.
            array[0] = null
        }
        return array
    }
    val it = this.iterator()
    if (!it.hasNext()) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }
    var result = (if (size <= array.size) array
    else array.copyOfUninitializedElements(size))
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext())
                return result
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else if (!it.hasNext()) {
            return if (result === array) {
                // A null is written right after the last element when the caller's array had spare
                // room.
                array[i] = null
                array
            } else {
                result.copyOf(i)
            }
        }
    }
}

/** 创建与当前数组组件类型相同的新数组 */
private fun Array<Any?>.copyOfUninitializedElements(newSize: Int): Array<Any?> {
    @Suppress("UNCHECKED_CAST")
    return java.lang.reflect.Array.newInstance(this.javaClass.componentType, newSize) as Array<Any?>
}
