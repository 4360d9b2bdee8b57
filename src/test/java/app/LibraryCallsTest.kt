/*
 * Robolectric checks of app helpers working on platform and library objects. They cover drawable
 * layering, state arrays, XML attributes, tinting, FlatBuffers tables, array conversion and the
 * main-looper dispatcher. Each test builds its inputs, calls a helper and asserts the values.
 * Where it matters, it also checks whether the same instance came back.
 */
package app

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Handler
import android.os.Looper
import app.compat.DrawableUtils
import app.looper.MainHandler
import app.table.RootTable
import app.table.TableView
import app.util.EMPTY_ARRAY
import app.util.toObjectArray
import app.util.toTypedArray
import com.google.flatbuffers.FlatBufferBuilder
import com.torsazo.nightmode.R
import com.torsazo.nightmode.app
import com.torsazo.nightmode.idle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    private fun sized(width: Int, height: Int) = ShapeDrawable().apply { intrinsicWidth = width; intrinsicHeight = height }

    /**
     * Reads the size of layer 1, which the assertions below treat as the fitted top drawable.
     */
    private fun topSize(layer: Drawable) = (layer as LayerDrawable).let { it.getLayerWidth(1) to it.getLayerHeight(1) }

    @Test
    fun drawableLayersFitTheTopOnTheBottomOrFallBack() {
        val bottom = sized(100, 100)
        val top = sized(200, 100)
        // A missing side makes the helper return the other drawable itself, not a layer.
        assertSame(top, DrawableUtils.layerWithFallback(null, top))
        assertSame(bottom, DrawableUtils.layerWithFallback(bottom, null))
        // Fitting keeps the aspect ratio. On a 100x100 bottom, 200x100 scales by one half to
        // 100x50, and 50x200 scales by one half to 25x100.
        assertEquals(100 to 50, topSize(DrawableUtils.layerWithFallback(bottom, top)))
        assertEquals(25 to 100, topSize(DrawableUtils.layerWithFallback(bottom, sized(50, 200))))
        // A top already smaller than the bottom, 40x30, keeps its size. A ColorDrawable, which has
        // no intrinsic size, fills the whole 100x100.
        assertEquals(40 to 30, topSize(DrawableUtils.layerWithFallback(bottom, sized(40, 30))))
        assertEquals(100 to 100, topSize(DrawableUtils.layerWithFallback(bottom, ColorDrawable(Color.RED))))
    }

    @Test
    fun checkedStateIsAddedOnceAndRemovedKeepingTheLength() {
        val checked = android.R.attr.state_checked
        val withRoom = intArrayOf(5, 0)
        // [5, 0] has a free slot, so the result is [5, checked]. The input still reads [5, 0], so
        // the helper writes into a copy.
        assertArrayEquals(intArrayOf(5, checked), DrawableUtils.addCheckedState(withRoom))
        assertArrayEquals(intArrayOf(5, 0), withRoom)
        // A full array grows by one slot. An array that already holds the state comes back as the
        // same instance.
        assertArrayEquals(intArrayOf(1, checked), DrawableUtils.addCheckedState(intArrayOf(1)))
        val present = intArrayOf(checked)
        assertSame(present, DrawableUtils.addCheckedState(present))
        // Removal shifts the later entries left and pads with 0, so [1, checked, 2] becomes [1, 2,
        // 0] at the same length.
        assertArrayEquals(intArrayOf(1, 2, 0), DrawableUtils.removeCheckedState(intArrayOf(1, checked, 2)))
    }

    @Test
    fun attributeSetComesFromTheNamedStartTag() {
        val attrs = DrawableUtils.loadAttributeSet(app(), R.xml.accessibility_service, "accessibility-service")
        assertTrue(attrs.attributeCount > 0)
        try {
            // The resource has no badge start tag, so this call must throw. The AssertionError is
            // outside the catch, so reaching it fails the test.
            DrawableUtils.loadAttributeSet(app(), R.xml.accessibility_service, "badge")
            throw AssertionError("a wrong tag must fail")
        } catch (e: Resources.NotFoundException) {
            assertEquals("Can't load badge resource ID #0x" + Integer.toHexString(R.xml.accessibility_service), e.message)
        }
    }

    @Test
    fun tintAndColourFilter() {
        val red = ColorStateList.valueOf(Color.RED)
        val plain = ColorDrawable(Color.WHITE)
        assertNull(DrawableUtils.tintDrawable(null, red, PorterDuff.Mode.SRC_IN))
        // With no tint and no mode, the drawable comes back as the same object.
        assertSame(plain, DrawableUtils.applyTint(plain, null, null, false))
        assertTrue(DrawableUtils.tintDrawable(plain, red, PorterDuff.Mode.SRC_IN) != null)
        // A single-colour state list gives red in every state. The check compares the filter's
        // colour and mode against a freshly built one.
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), DrawableUtils.createColorFilter(plain, red, PorterDuff.Mode.SRC_IN))
        assertNull(DrawableUtils.createColorFilter(plain, null, PorterDuff.Mode.SRC_IN))
        val outline = Outline().apply { DrawableUtils.setOutlinePath(this, Path().apply { addCircle(5f, 5f, 5f, Path.Direction.CW) }) }
        assertFalse(outline.isEmpty)
        val ripple = RippleDrawable(red, null, null)
        DrawableUtils.setRippleRadius(ripple, 12)
        assertEquals(12, ripple.radius)
    }

    @Test
    fun tablesReadWhatFlatBuffersWrote() {
        val builder = FlatBufferBuilder()
        // A FlatBufferBuilder cannot nest objects, so the vector is finished before any table
        // starts. Elements are prepended, so adding 9, 8, 7 stores [7, 8, 9], and index 2 later
        // reads 9.
        builder.startVector(4, 3, 4)
        intArrayOf(9, 8, 7).forEach(builder::addInt)
        val numbers = builder.endVector()
        // Seven slots are declared and slot 3 is left out. A value equal to its default would not
        // be written at all.
        builder.startTable(7)
        builder.addInt(0, 42, 0)
        builder.addBoolean(1, true, false)
        builder.addShort(2, 3, 0)
        builder.addShort(4, 4, 0)
        builder.addShort(5, 5, 0)
        builder.addOffset(6, numbers, 0)
        val element = builder.endTable()
        // A table with no fields, so every read on it falls back to 0 or false.
        builder.startTable(1)
        val empty = builder.endTable()
        val elements = builder.createVectorOfTables(intArrayOf(element, empty))
        builder.startTable(2)
        builder.addInt(0, 99, 0)
        builder.addOffset(1, elements, 0)
        builder.finish(builder.endTable())

        // sizedByteArray copies the finished bytes, and getRootAs reads the root table from the
        // offset at their start.
        val root = RootTable.getRootAs(ByteBuffer.wrap(builder.sizedByteArray()))
        assertEquals(99, root.intValue)
        assertEquals(2, root.length)
        val first = root.getTableElement(TableView(), 0)
        assertEquals(42, first.intValue)
        assertTrue(first.flag)
        assertEquals(listOf<Short>(3, 4, 5), listOf(first.firstShort, first.secondShort, first.thirdShort))
        assertEquals(9, first.getVectorInt(2))
        assertEquals(3, first.nestedInt)
        val second = root.getTableElement(TableView(), 1)
        assertEquals(listOf(0, 0, 0), listOf(second.intValue, second.getVectorInt(0), second.nestedInt))
        assertFalse(second.flag)
    }

    /** Reports [reported] as its size while it holds [actual] elements. */
    private class Misreporting(private val reported: Int, private val actual: List<Any?>) : AbstractCollection<Any?>() {
        override val size get() = reported
        override fun iterator() = actual.iterator()
    }

    @Test
    fun arraysFollowTheElementsWhenTheSizeIsWrong() {
        // An empty collection yields the shared EMPTY_ARRAY, not a new array.
        assertSame(EMPTY_ARRAY, emptyList<Any>().toObjectArray())
        // The result length follows the elements actually iterated. A claimed size of 2 with 5
        // elements gives 5, and a claimed 5 with 2 gives 2.
        assertArrayEquals(arrayOf(1, 2, 3, 4, 5), Misreporting(2, listOf(1, 2, 3, 4, 5)).toObjectArray())
        assertArrayEquals(arrayOf(1, 2), Misreporting(5, listOf(1, 2)).toObjectArray())
        @Suppress("UNCHECKED_CAST")
        val room = arrayOf<String?>("a", "b", "c", "d") as Array<Any?>
        // A target with room is filled in place and returned. The slot after the last element
        // becomes null, as Collection.toArray(T[]) specifies, and d beyond it stays.
        assertSame(room, listOf("x", "y").toTypedArray(room))
        assertArrayEquals(arrayOf("x", "y", null, "d"), room)
        @Suppress("UNCHECKED_CAST")
        val grown = listOf("x", "y", "z").toTypedArray(arrayOf<String?>("a") as Array<Any?>)
        assertNotSame(room, grown)
        assertEquals(String::class.java, grown.javaClass.componentType)
        assertArrayEquals(arrayOf("x", "y", "z"), grown)
    }

    @Test
    fun mainHandlerDispatchesOnTheMainLooper() {
        var ranOn: Looper? = null
        MainHandler.mainHandler!!.dispatch(EmptyCoroutineContext, Runnable { ranOn = Looper.myLooper() })
        idle()
        assertSame(Looper.getMainLooper(), ranOn)
        // Reads Handler's private mAsynchronous field by reflection to see which flag
        // createHandler applied.
        fun async(handler: Handler) = Handler::class.java.getDeclaredField("mAsynchronous").apply { isAccessible = true }.getBoolean(handler)
        assertTrue(async(MainHandler.createHandler(Looper.getMainLooper(), true)))
        assertFalse(async(MainHandler.createHandler(Looper.getMainLooper(), false)))
    }
}
