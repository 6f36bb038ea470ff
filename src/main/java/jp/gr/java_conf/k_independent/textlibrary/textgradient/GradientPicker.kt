package jp.gr.java_conf.k_independent.textlibrary.textgradient

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import app.res2.DimenRes
import app.res.ViewIds

open class GradientPicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {
    var selectedIndex = 0
        private set
    private lateinit var gradientViewsContent: ViewGroup
    private lateinit var leftCircleCursor: View
    private lateinit var leftTriangleCursor: View
    private lateinit var rightCircleCursor: View
    private lateinit var rightTriangleCursor: View
    private lateinit var gradientBar: GradientBar

    /**
     * true=>left, false=>right
     */
    private var draggingLeftCursor = false
    private var triangleWidth = 0f
    private var leftCircleWidth = 0f
    private var rightCircleWidth = 0f

    var onStateChangedListener: OnStateChangedListener? = null
    private var cursorsShown = true
    val barHeight: Int
        get() = gradientBar.height
    val barWidth: Int
        get() = gradientBar.width

    private fun addGradientViews(start: Int, count: Int, colors: IntArray) {
        for (i in 0 until count) {
            val gradientView = GradientView(context)
            gradientView.setColor(colors[i])
            gradientView.setListener(createViewListener())
            gradientViewsContent.addView(gradientView, start + i)
        }
        for (i in 0 until gradientViewsContent.childCount) {
            (gradientViewsContent.getChildAt(i) as GradientView)
                .setRemoveMenuEnabled(true)
        }
    }

    private fun createViewListener(): GradientView.SwatchListener =
        object : GradientView.SwatchListener {
            override fun onSwatchClick(view: GradientView) {

                val prevSelected =
                    gradientViewsContent.getChildAt(selectedIndex) as GradientView
                prevSelected.setSelectedState(false)

                val index = gradientViewsContent.indexOfChild(view)
                if (index == -1) {
                    return
                }

                view.setSelectedState(true)
                selectedIndex = index
                onStateChangedListener?.onSelectedChanged(index)
                updateTriangleCursors()
                updateCircleCursors()
                setShader(onStateChangedListener?.shader)
            }

            override fun onMenuAction(view: GradientView, actionId: Int) {
                val index = gradientViewsContent.indexOfChild(view)
                if (index == -1) {
                    return
                }

                when (actionId) {
                    // Add color
                    0 -> {
                        // Add a black color to the right of the swatch and unselect the
                        // currently selected color.
                        val addedIndex = index + 1

                        val prevSelected =
                            gradientViewsContent.getChildAt(selectedIndex) as GradientView
                        prevSelected.setSelectedState(false)

                        addGradientViews(
                            addedIndex, 1, intArrayOf(Color.BLACK)
                        )

                        onStateChangedListener?.onColorAdded(addedIndex, Color.BLACK)
                        selectedIndex = addedIndex
                        (gradientViewsContent.getChildAt(addedIndex) as GradientView)
                            .setSelectedState(true)

                        updateTriangleCursors()
                        updateCircleCursors()
                        setShader(onStateChangedListener?.shader)
                    }

                    // Remove color
                    1 -> {
                        if (index == selectedIndex) {
                            // The selected color was removed; the first view becomes selected.
                            gradientViewsContent.removeViewAt(index)
                            onStateChangedListener?.onColorRemoved(index)

                            selectedIndex = 0
                            val selectedView =
                                gradientViewsContent.getChildAt(0) as GradientView
                            selectedView.setSelectedState(true)
                        } else {
                            // Keep the currently selected view selected after the removal and
                            // update its index.
                            val selectedView =
                                gradientViewsContent.getChildAt(selectedIndex) as GradientView

                            gradientViewsContent.removeViewAt(index)
                            onStateChangedListener?.onColorRemoved(index)

                            val newSelectedIndex = gradientViewsContent.indexOfChild(selectedView)
                            (gradientViewsContent.getChildAt(newSelectedIndex) as GradientView)
                                .setSelectedState(true)
                            selectedIndex = newSelectedIndex
                        }
                        updateTriangleCursors()
                        updateCircleCursors()
                        setShader(onStateChangedListener?.shader)
                        if (gradientViewsContent.childCount <= 2) {
                            // This means there are only two views left.
                            for (i in 0 until gradientViewsContent.childCount) {
                                (gradientViewsContent.getChildAt(i) as GradientView)
                                    .setRemoveMenuEnabled(false)
                            }
                        }
                    }
                }
            }
        }

    private fun loadDimensions() {
        triangleWidth = context.resources.getDimension(DimenRes.triangleWidth)
        leftCircleWidth = context.resources.getDimension(DimenRes.leftCircleWidth)
        rightCircleWidth = context.resources.getDimension(DimenRes.rightCircleWidth)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupBarTouchListener() {
        gradientBar.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Define a pivot point as the middle point between two circle cursors.
                    // Nearest cursor is the dragging cursor.
                    val x = event.x
                    val pivot = leftCircleCursor.left +
                            (rightCircleCursor.left - leftCircleCursor.left) / 2f
                    draggingLeftCursor = x + paddingStart < pivot
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> {
                    var x = event.x
                    // One of the triangle cursors is hidden.
                    if (leftTriangleCursor.visibility != VISIBLE
                        || rightTriangleCursor.visibility != VISIBLE
                    ) {
                        if (leftTriangleCursor.visibility == VISIBLE) {
                            val left = paddingStart + x
                            if (left < leftTriangleCursor.right) {
                                x = (leftTriangleCursor.right - paddingStart).toFloat()
                            } else if (paddingStart + x > gradientBar.right) {
                                x = (gradientBar.right - paddingStart).toFloat()
                            }
                            val ratio = 1f / gradientBar.measuredWidth * x
                            onStateChangedListener?.onColorPositionChanged(
                                selectedIndex - 1, ratio
                            )
                        } else {
                            if (paddingStart + x > rightTriangleCursor.left) {
                                x = (rightTriangleCursor.left - paddingStart).toFloat()
                            } else if (x < 0) {
                                x = 0f
                            }
                            val ratio = 1f / gradientBar.measuredWidth * x
                            onStateChangedListener?.onColorPositionChanged(selectedIndex, ratio)
                        }
                        setShader(onStateChangedListener?.shader)
                        updateCircleCursors()
                        return@setOnTouchListener true
                    }

                    // ratio is between [0, 1], calculate a float ratio value based on the
                    // movement and min/max constraints of circle cursors.
                    if (draggingLeftCursor) {
                        // Restrict minimum moving position.
                        if (paddingStart + x < leftTriangleCursor.right) {
                            x = (leftTriangleCursor.right - paddingStart).toFloat()
                        }
                        // Restrict maximum moving position.
                        if (paddingStart + x > rightCircleCursor.left) {
                            x = (rightCircleCursor.left - paddingStart).toFloat()
                        }
                    } else {
                        // Restrict maximum moving position.
                        if (paddingStart + x > rightTriangleCursor.left) {
                            x = (rightTriangleCursor.left - paddingStart).toFloat()
                        }
                        // Restrict minimum moving position.
                        if (paddingStart + x < leftCircleCursor.left) {
                            x = (leftCircleCursor.left - paddingStart).toFloat()
                        }
                    }
                    val ratio = 1f / gradientBar.measuredWidth * x
                    if (draggingLeftCursor) {
                        onStateChangedListener?.onColorPositionChanged(selectedIndex - 1, ratio)
                    } else {
                        onStateChangedListener?.onColorPositionChanged(selectedIndex, ratio)
                    }
                    setShader(onStateChangedListener?.shader)
                    updateCircleCursors()
                    return@setOnTouchListener true
                }
            }
            false
        }
    }


    /**
     * @param isShown becomes visible if true
     */
    private fun setCursorsShown(isShown: Boolean) {
        if (isShown) {
            leftCircleCursor.visibility = VISIBLE
            leftTriangleCursor.visibility = VISIBLE
            rightCircleCursor.visibility = VISIBLE
            rightTriangleCursor.visibility = VISIBLE
            gradientViewsContent.visibility = VISIBLE
        } else {
            leftCircleCursor.visibility = INVISIBLE
            leftTriangleCursor.visibility = INVISIBLE
            rightCircleCursor.visibility = INVISIBLE
            rightTriangleCursor.visibility = INVISIBLE
            gradientViewsContent.visibility = INVISIBLE
        }
        cursorsShown = isShown
    }

    /**
     * Initializes all the view variables.
     */
    protected open fun findViews() {
        gradientViewsContent = findViewById(ViewIds.gradientViewsContent)
        leftCircleCursor = findViewById(ViewIds.leftCircleCursor)
        leftTriangleCursor = findViewById(ViewIds.leftTriangleCursor)
        rightCircleCursor = findViewById(ViewIds.rightCircleCursor)
        rightTriangleCursor = findViewById(ViewIds.rightTriangleCursor)
        gradientBar = findViewById(ViewIds.gradientBar)
    }

    /**
     * Sets up the touch handling of the gradient bar and loads the cursor dimensions.
     */
    protected open fun init() {
        setupBarTouchListener()
        loadDimensions()
    }

    /**
     * Calculate ratios about where the circle cursors should be placed, update layout parameters,
     * and show them properly.
     */
    protected fun updateCircleCursors() {
        if (!cursorsShown) {
            return
        }
        val ratios = onStateChangedListener?.ratios ?: return

        val centerRatio: Float
        val leftRatio: Float
        val rightVisibility: Int
        val leftVisibility: Int
        if (selectedIndex > 0 && selectedIndex < ratios.size - 1) {
            leftRatio = ratios[selectedIndex - 1]
            centerRatio = ratios[selectedIndex]
            rightVisibility = VISIBLE
            leftVisibility = VISIBLE
        } else if (selectedIndex <= 0) {
            centerRatio = ratios[selectedIndex]
            leftRatio = 0f
            rightVisibility = VISIBLE
            leftVisibility = GONE
        } else {
            centerRatio = 1f
            leftRatio = ratios[selectedIndex - 1]
            rightVisibility = GONE
            leftVisibility = VISIBLE
        }
        val totalWidth = gradientBar.measuredWidth.toFloat()
        val params = leftCircleCursor.layoutParams as LayoutParams
        params.leftMargin =
            Math.floor(
                (leftRatio * totalWidth - leftCircleWidth / 2f).toDouble()
            ).toInt()
        params.topMargin =
            Math.floor(
                (gradientBar.top - leftCircleCursor.height / 2f).toDouble()
            ).toInt()
        leftCircleCursor.layoutParams = params
        leftCircleCursor.visibility = leftVisibility

        val rightParams = rightCircleCursor.layoutParams as LayoutParams
        rightParams.leftMargin =
            Math.floor(
                (totalWidth * centerRatio - rightCircleWidth / 2f).toDouble()
            ).toInt()
        rightParams.topMargin =
            Math.floor(
                (gradientBar.top - rightCircleCursor.height / 2f).toDouble()
            ).toInt()
        rightCircleCursor.layoutParams = rightParams
        rightCircleCursor.visibility = rightVisibility
    }

    protected fun updateTriangleCursors() {
        if (!cursorsShown) {
            return
        }
        val ratios = onStateChangedListener?.ratios ?: return
        val leftRatio: Float
        val rightRatio: Float
        val rightVisibility: Int
        val leftVisibility: Int
        if (selectedIndex > 0 && selectedIndex < ratios.size - 1) {
            leftRatio = ratios[selectedIndex - 1]
            rightRatio = ratios[selectedIndex]
            rightVisibility = VISIBLE
            leftVisibility = VISIBLE
        } else if (selectedIndex <= 0) {
            rightRatio = ratios[selectedIndex]
            leftRatio = 0f
            rightVisibility = VISIBLE
            leftVisibility = GONE
        } else {
            rightRatio = 1f
            leftRatio = ratios[selectedIndex - 1]
            rightVisibility = GONE
            leftVisibility = VISIBLE
        }
        val totalWidth = gradientBar.measuredWidth.toFloat()
        val rightParams = rightTriangleCursor.layoutParams as LayoutParams
        rightParams.leftMargin =
            Math.floor((totalWidth * rightRatio).toDouble()).toInt()
        rightParams.topMargin =
            Math.floor(
                (gradientBar.top - rightTriangleCursor.height / 2f).toDouble()
            ).toInt()
        rightTriangleCursor.layoutParams = rightParams
        rightTriangleCursor.visibility = rightVisibility

        val leftParams = leftTriangleCursor.layoutParams as LayoutParams
        leftParams.leftMargin =
            Math.floor(
                (leftRatio * totalWidth - triangleWidth).toDouble()
            ).toInt()
        leftParams.topMargin =
            Math.floor((gradientBar.top - leftTriangleCursor.height / 2f).toDouble())
                .toInt()
        leftTriangleCursor.layoutParams = leftParams
        leftTriangleCursor.visibility = leftVisibility
    }

    /**
     * Sets the colors.
     *
     * @param colors Main gradient colors.
     */
    fun setColors(colors: IntArray) {
        gradientViewsContent.removeAllViews()
        selectedIndex = 0

        // First two colors are default.
        val requiredCount = 2
        val colorsSize = colors.size

        // 1. Adds two default gradient viewsContent (first two colors) first
        addGradientViews(0, requiredCount, intArrayOf(colors[0], colors[1]))

        // Sets remove menu disabled while only the two default views exist.
        for (i in 0 until requiredCount) {
            (gradientViewsContent.getChildAt(i) as GradientView).setRemoveMenuEnabled(false)
        }

        // 2. Adds other gradient viewsContent with customized colors if any.
        val otherColorsCount = colorsSize - requiredCount
        if (otherColorsCount > 0) {
            addGradientViews(
                requiredCount,
                otherColorsCount,
                colors.copyOfRange(requiredCount, colors.size)
            )
        }
        (gradientViewsContent.getChildAt(selectedIndex) as GradientView)
            .setSelectedState(true)

        // The cursors are placed after the next layout pass so that measurements are valid.
        val viewTreeObserver = gradientViewsContent.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateTriangleCursors()
                updateCircleCursors()
                setShader(onStateChangedListener?.shader)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Updates the currently selected color to the given color.
     *
     * @param color New gradient color for the selected position's swatch
     */
    fun setColor(color: Int) {
        val child = gradientViewsContent.getChildAt(selectedIndex)
        if (child is GradientView) {
            child.setColor(color)
        }
    }

    fun setShader(shader: Shader?) {
        gradientBar.setShader(shader)
    }

    /**
     * An interface defined for [GradientPicker] to listen to events which may be used
     * to update the actual gradient being dragged.
     */
    interface OnStateChangedListener {
        /**
         * Callback for when a different gradient swatch view selected via click action.
         *
         * @param selectedIndex newly selected gradient's index
         */
        fun onSelectedChanged(selectedIndex: Int)

        /**
         * Callback for when a new gradient swatch view added.
         *
         * @param index Index of the added view.
         * @param color Newly added color.
         */
        fun onColorAdded(index: Int, color: Int)

        /**
         * Callback for when ratio of a gradient color is changed by dragging one of the triangle
         * cursors.
         *
         * @param index Gradient's index whose value changed.
         * @param ratio Float value between 0 and 1f.
         */
        fun onColorPositionChanged(index: Int, ratio: Float)

        /**
         * Called to get latest [Shader] which is going to be set directly to the gradient
         * bar.
         *
         * @return New gradient as a shader
         */
        val shader: Shader?

        /**
         * Callback for a gradient color removed.
         *
         * @param removedIndex Removed gradient color's index.
         */
        fun onColorRemoved(removedIndex: Int)

        /**
         * Returns the position ratios of the colors in the gradient picker.
         *
         * @return Array of floats representing ratio between 0-1.
         */
        val ratios: FloatArray?
    }
}
