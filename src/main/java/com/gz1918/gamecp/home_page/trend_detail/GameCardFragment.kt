/*
 * Shows a user's game card (area, grade, roles and heroes), formatted according to the card's game
 * type. setData puts the card into a LiveData. The observer registered in onCreateView against the
 * view lifecycle then picks the describer functions by game_type and writes the text fields. A
 * card set before the view exists is shown once the view is created.
 */
package com.gz1918.gamecp.home_page.trend_detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.gz1918.gamecp.common.CJZC_GAME_TYPE
import com.gz1918.gamecp.common.WZRY_GAME_TYPE
import com.gz1918.gamecp.common.cjzc_area_desc
import com.gz1918.gamecp.common.cjzc_grade_desc
import com.gz1918.gamecp.common.ui.BaseFragment
import com.gz1918.gamecp.common.wzry_area_desc
import com.gz1918.gamecp.common.wzry_grade_desc
import com.gz1918.gamecp.common.wzry_role_desc
import com.gz1918.gamecp.databinding.FragmentGameCardBinding
import com.gz1918.gamecp.service.user.GameCard
import com.orhanobut.logger.Logger

class GameCardFragment : BaseFragment() {
    override var TAG: String = "GameCardFragment"

    private val gamecard = MutableLiveData<GameCard>()
    private lateinit var dataBinding: FragmentGameCardBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mBinding = FragmentGameCardBinding.inflate(inflater, container, false)
        mBinding.setLifecycleOwner(this)
        mBinding.run {
            gamecard.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    // Any game_type other than the two handled constants leaves all four fields as
                    // they were.
                    when (it.game_type) {
                        WZRY_GAME_TYPE -> {
                            // A missing area or grade is passed to the describer as -1 instead of
                            // null.
                            mBinding.gameArea.text = wzry_area_desc(it.args.game_area ?: -1)
                            mBinding.gameLevel.text = wzry_grade_desc(it.args.game_grade ?: -1)
                            // Each preferred role is described and the results are joined with
                            // slashes, so two roles become "A/B". A null list sets the text to
                            // null.
                            mBinding.gameRole.text =
                                it.args.preferred_roles?.map { wzry_role_desc(it) }?.joinToString("/")
                            mBinding.gameHero.text = it.args.life_heros2?.joinToString("/")
                        }
                        CJZC_GAME_TYPE -> {
                            mBinding.gameArea.text = cjzc_area_desc(it.args.game_area ?: -1)
                            mBinding.gameLevel.text = cjzc_grade_desc(it.args.game_grade ?: -1)
                            // This type carries no role or hero text, so both fields are cleared
                            // and a replaced card's old values do not stay on screen.
                            mBinding.gameRole.text = ""
                            mBinding.gameHero.text = ""
                        }
                    }
                }
            })
        }
        dataBinding = mBinding
        return dataBinding.root
    }

    fun setData(gamecard: GameCard) {
        Logger.d("set data $gamecard")
        this.gamecard.value = gamecard
    }
}
