package br.com.telridex.home.login

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.animation.AnticipateOvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.ViewPager
import br.com.telridex.R
import br.com.telridex.home.form.HasNotAccountActivity
import br.com.telridex.home.form.testsystem.TestSystemRegisterActivity
import br.com.telridex.home.login.adapter.ModuleDescriptionLoopingPagerAdapter
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.home.login.signup.SignUpActivity
import kotlinx.android.synthetic.main.activity_login.*
import java.util.Timer
import java.util.TimerTask

@SuppressLint("Registered")
class LoginActivity: AppCompatActivity(), View.OnClickListener {

    private val SIGN_IN_REQUEST_CODE = 12

    private val mModuleDescLoopingAdapter by lazy { ModuleDescriptionLoopingPagerAdapter(this) }
    /**
     * Cloned lazily on first use, which happens in setInitialState, before the initial set is
     * applied, so it captures the layout's own positions.
     */
    internal val mDefaultConstraintSet by lazy { ConstraintSet().also { it.clone(login_container) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        setupView()
        setInitialState()
    }

    override fun onResume() {
        super.onResume()
        this.showContent()
        // The slide timer runs only between resume and pause, so no page change is posted while
        // the activity is paused.
        this.mAutoSlideViewPage.scheduleSlideToNextPage()
    }

    override fun onPause() {
        super.onPause()
        this.mAutoSlideViewPage.cancelSlideToNextPageScheduled()
    }

    /**
     * Monta a view, realizando o vínculos das views do layout com as variáveis de classe
     * e também alocando objetos ao ViewPager
     */
    private fun setupView() {
        this.login_pager_indicator.apply {
            // Only the real pages get dots, not the wrap copies.
            this.indicatorCount = this@LoginActivity.mModuleDescLoopingAdapter.getRealCount()
            this.setViewPager(this@LoginActivity.login_description_modules)
        }
        //Registrando os listeners de comportamento do ModuleDescViewPager
        //noinspection all
        this.login_description_modules.apply {
            this.addOnPageChangeListener(this@LoginActivity.mLoopSlideViewPage)
            this.addOnPageChangeListener(this@LoginActivity.mAutoSlideViewPage)
            this.adapter = this@LoginActivity.mModuleDescLoopingAdapter
            // Starts on the first real page, because position 0 is the wrap copy.
            this.setCurrentItem(1, false)
        }
        this.login_has_not_account.visibility = View.GONE
        this.login_test_system_register.visibility = View.GONE
    }


    /**
     * Este método é usado para definir o estado inicial do container, que caracteriza-se
     * por todos os elementos estarem localizados na borda inferior e somente depois que
     * cada elemento fica visível, é feita a transição para sua posição original (ver
     * método showContent())
     */
    private fun setInitialState() {
        val initialConstraintSet = ConstraintSet().also { it.clone(this.mDefaultConstraintSet) }
        //Centralizando o "Logo" no container
        for (side in arrayOf(ConstraintSet.TOP, ConstraintSet.BOTTOM,
                ConstraintSet.START, ConstraintSet.END)) {
            initialConstraintSet.connect(R.id.login_logo, side, 0, side)
        }
        //Alinhando os botões de "Já Sou Morador" e "Entrar" a borda inferior

        val loginComponentIds = arrayOf(R.id.btn_morador,
                R.id.login_sign_in, R.id.login_logo_bottom, R.id.login_has_not_account,
                R.id.login_description_modules, R.id.login_test_system_register)

        for (loginComponentId in loginComponentIds) {
            initialConstraintSet.clear(loginComponentId, ConstraintSet.BOTTOM)
            // Id 0 is the parent, so each view's top sits on the container's bottom edge and the
            // view starts off-screen.
            initialConstraintSet.connect(loginComponentId, ConstraintSet.TOP, 0, ConstraintSet.BOTTOM)
        }

        initialConstraintSet.applyTo(this.login_container)
    }

    /**
     * Aplica a restrição definida no 'mDefaultConstraintSet' ao container, ajustando as
     * localizações definidas pelas excessões (ver método exceptionsOnLayout(cs: ConstraintSet)).
     * note: Foi usado o runOnUiThread {...} pois ao setar o ConstraintSet do login_container,
     * deve alterar a UI estritamente da Main Thread
     * param: 'mDefaultContraintSet' é o conjunto de restrição usado para definir o estado final
     * das localizações dos elementos do container 'login_container'
     */
    private fun showContent() {
        // The 100 ms delay lets the initial state be laid out first. Since this runs on every
        // resume, the move to the final positions replays each time.
        val timer = Timer(true)
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling inside run lets the timer thread end once this single task is done.
                timer.cancel() // runs once: its thread ends with it
                this@LoginActivity.runOnUiThread {
                    // The transition must begin before the new set is applied, or ChangeBounds has
                    // no starting bounds to animate from.
                    TransitionManager.beginDelayedTransition(this@LoginActivity.login_container,
                            ChangeBounds().also {
                                it.duration = 900L
                                it.interpolator = AnticipateOvershootInterpolator(1F)
                            }
                    )
                    ConstraintSet()
                            .let {
                                it.clone(this@LoginActivity.mDefaultConstraintSet)
                                this@LoginActivity.exceptionsOnLayout(it)
                                it
                            }
                            .applyTo(this@LoginActivity.login_container)
                }
            }
        }, 100L)
    }

    /**
     * Usado para definir excessões de layout, ou seja, se houveram layouts específicos para
     * resoluções específicas
     */
    internal fun exceptionsOnLayout(constrSet: ConstraintSet) {
        val dipRatio = this.resources.displayMetrics.density  // dp * dipRatio = px
    }

    @SuppressLint("NewApi")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_morador -> this.startSignUpActivity()
            R.id.login_sign_in -> this.startSignInActivity()
            R.id.login_has_not_account -> this.startHasNotAccountActivity()
            R.id.login_test_system_register -> this.startTestSystemRegisterActivity()
        }
    }

    private fun startSignUpActivity() = this.startActivity(Intent(this, SignUpActivity::class.java))

    private fun startSignInActivity() = this.startActivity(Intent(this, SignInActivity::class.java))

    private fun startHasNotAccountActivity() = this.startActivity(Intent(this, HasNotAccountActivity::class.java))

    private fun startTestSystemRegisterActivity() = this.startActivity(Intent(this, TestSystemRegisterActivity::class.java))

    private val mAutoSlideViewPage = object : ViewPager.OnPageChangeListener {

        private var mAutoSlidePageTimer: Timer? = null

        private val TIME_SLIDE_TO_NEXT_PAGE = 3000L

        private fun toNextPage() {
            this@LoginActivity.runOnUiThread {
                val currentItem = this@LoginActivity.login_description_modules.currentItem
                // Wraps from the last index to 0. With 5 pages, item 2 goes to 3 and item 4 goes
                // to 0; with no adapter the bound is 0, so the result is always 0.
                val nextItem = (this@LoginActivity.login_description_modules?.adapter?.count?.minus(1) ?: 0)
                        .let { if (currentItem < it) currentItem + 1 else 0 }
                this@LoginActivity.login_description_modules.setCurrentItem(nextItem, true)
            }

        }

        fun scheduleSlideToNextPage() {
            mAutoSlidePageTimer?.cancel()
            // Each schedule fires once; the previous timer is cancelled first, so only one pending
            // slide exists. The daemon flag keeps the thread from holding the process alive.
            this.mAutoSlidePageTimer = Timer("auto_slide_to_next_page", true).also { timer ->
                timer.schedule(object : TimerTask() {
                    override fun run() = toNextPage()
                }, TIME_SLIDE_TO_NEXT_PAGE)
            }
        }

        fun cancelSlideToNextPageScheduled() {
            this.mAutoSlidePageTimer?.cancel()
            this.mAutoSlidePageTimer = null
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Any non-idle state cancels and nulls the timer, so the idle that follows a drag or a
            // settle restarts the full 3 s countdown.
            if (state == ViewPager.SCROLL_STATE_IDLE && mAutoSlidePageTimer == null)
                this.scheduleSlideToNextPage()
            else this.cancelSlideToNextPageScheduled()
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {}
    }

    private val mLoopSlideViewPage = object : ViewPager.OnPageChangeListener {

        private var mJumpPosition: Int = -1

        override fun onPageScrollStateChanged(state: Int) {
            // The jump waits for the idle state so the slide onto the copy finishes before the
            // pager silently swaps to the matching real page.
            if (state == ViewPager.SCROLL_STATE_IDLE && mJumpPosition >= 0) {
                //Salta para o slide real correspondente
                this@LoginActivity.login_description_modules.setCurrentItem(mJumpPosition, false)
                mJumpPosition = -1
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Positions 0 and realCount + 1 are treated as wrap copies: with realCount 3, page 0
        // lights indicator 2 and queues a jump to 3, and page 4 lights indicator 0 and queues a
        // jump to 1; any other page lights indicator position - 1.
        override fun onPageSelected(position: Int) {
            when (position) {
                0 -> {
                    this.mJumpPosition = mModuleDescLoopingAdapter.getRealCount()
                    this@LoginActivity.login_pager_indicator.setCurrentIndicator(mJumpPosition - 1)
                }
                mModuleDescLoopingAdapter.getRealCount() + 1 -> {
                    this.mJumpPosition = 1
                    this@LoginActivity.login_pager_indicator.setCurrentIndicator(0)
                }
                else -> this@LoginActivity.login_pager_indicator.setCurrentIndicator(position - 1)
            }
        }
    }
}
