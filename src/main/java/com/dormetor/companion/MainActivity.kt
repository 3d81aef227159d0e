package com.dormetor.companion

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dormetor.companion.data.WorkoutRepository
import com.dormetor.companion.garmin.GarminSyncManager
import com.dormetor.companion.ui.DormeTorPlannerApp
import com.dormetor.companion.ui.DormeTorTheme

class MainActivity : ComponentActivity() {
    private lateinit var syncManager: GarminSyncManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = WorkoutRepository(this)
        syncManager = GarminSyncManager(this, repository)
        syncManager.initialize()
        setContent { DormeTorTheme { DormeTorPlannerApp(repository, syncManager) } }
    }

    override fun onDestroy() {
        syncManager.shutdown()
        super.onDestroy()
    }
}
