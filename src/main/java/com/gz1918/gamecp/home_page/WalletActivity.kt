/*
 * Shows the user's wallet: coin balance, income and charm, with each of the three areas opening
 * its own screen. The values are fetched again in onResume, so they refresh each time the screen
 * comes back, including after returning from recharge, income or charm.
 */
package com.gz1918.gamecp.home_page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.gz1918.gamecp.R
import com.gz1918.gamecp.common.coinsFormat
import com.gz1918.gamecp.common.fenCoinFormat
import com.gz1918.gamecp.common.ui.BaseActivity
import com.gz1918.gamecp.me.CharmActivity
import com.gz1918.gamecp.me.IncomeActivity
import com.gz1918.gamecp.order.RechargeActivity
import com.gz1918.gamecp.service.ServiceFactory

class WalletActivity : BaseActivity() {

    override var TAG: String = "WalletActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<ConstraintLayout>(R.id.coin_area).setOnClickListener {
            RechargeActivity.startActivity(this)
        }
        findViewById<ConstraintLayout>(R.id.income_area).setOnClickListener {
            IncomeActivity.startActivity(this)
        }
        findViewById<ConstraintLayout>(R.id.charm_area).setOnClickListener {
            CharmActivity.startActivity(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val accountService = ServiceFactory.accountService
        // The balance is formatted with fenCoinFormat, while income uses coinsFormat, so the two
        // figures go through different formatters.
        accountService.fetchBalance { _, balance ->
            findViewById<TextView>(R.id.balance).text = balance.fenCoinFormat()
        }
        // The income callback fills two views from one result, the gem value and the charm count.
        accountService.fetchIncome {
            findViewById<TextView>(R.id.income).text = it.gem.coinsFormat()
            findViewById<TextView>(R.id.charm).text = it.charm.toString()
        }
    }

    companion object {

        /**
         * Lets any screen open the wallet from a plain Context without building the Intent itself.
         */
        fun startActivity(context: Context){
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }
}
