/*
 * Runs a two-state Kalman filter that tracks a tilt angle and a gyro bias. Each getOptiAngle call
 * first predicts the angle from the gyro rate over a fixed step of 0.02, then grows the covariance
 * P. It then computes gains from P and R_measure and corrects the angle and bias toward the
 * measured angle. State carries over between calls, so initParameters must be called to start a
 * new gesture fresh.
 */
package com.syvovio.reveries;

class KalmanAirMouse {
    private float opti_angle;
    private float b_gyro;
    private float Q_angle;
    private float Q_bias;
    private float R_measure;

    private float[][] P;
    private float dt;
    private float K_0;
    private float K_1;

    public KalmanAirMouse() {
        this.opti_angle = 0;// 角度最优值,滤波器输出=x的最优值,角度误差
        this.b_gyro = 0;//陀螺仪偏置值,x偏置量

        this.Q_angle = (float) 0.001;//过程噪声的协方差矩阵 Q 不确定性的协方差  
        this.Q_bias = (float) 0.003;//过程噪声的协方差矩阵 Q 不确定性的协方差  
        this.R_measure = (float) 0.5;//测量噪声R值

        this.P = new float[][]{{1, 0}, {0, 1}};// 2 x 2 后验误差
        this.dt = (float) 0.02;//receive data in cycle 20 millisecond
        this.K_0 = 0;//原始得到的卡尔曼增益值
        this.K_1 = 0;//原始得到的卡尔曼增益值

    }

    public void initParameters() {
        this.opti_angle = 0;//角度最优值。
        this.b_gyro = 0;//陀螺仪偏置值
        this.P = new float[][]{{1, 0}, {0, 1}};// 2 x 2
    }

    public float getOptiAngle(float angle_m, float gyro_m) {
        this.opti_angle += (gyro_m - this.b_gyro) * this.dt;// angle=angle+(gyroBias - b_gyro×δt)

        this.P[0][0] += (this.Q_angle - this.P[0][1] - this.P[1][0]) * this.dt;//先验估计误差协方差
        this.P[0][1] -= this.P[1][1] * this.dt;//先验估计误差协方差
        this.P[1][0] -= this.P[1][1] * this.dt;//先验估计误差协方差
        this.P[1][1] += this.Q_bias * this.dt;//先验估计误差协方差

        float sum = this.P[0][0] + this.R_measure;
        // If the sum is 0, the gains from the previous call are reused.
        if (sum != 0) {
            this.K_0 = this.P[0][0] / sum;//计算增益值
            this.K_1 = this.P[1][0] / sum;//计算增益值
        }

        // Saved because row 0 of P is overwritten first, and row 1 must be updated from the
        // pre-update values.
        float oldP000 = this.P[0][0];
        float oldP010 = this.P[0][1];

        this.P[0][0] -= this.K_0 * oldP000;
        this.P[0][1] -= this.K_0 * oldP010;
        this.P[1][0] -= this.K_1 * oldP000;
        this.P[1][1] -= this.K_1 * oldP010;

        angle_m -= this.opti_angle;
        this.opti_angle += this.K_0 * angle_m;//最优角度等于没补偿前的值+卡尔曼angleP值
        this.b_gyro += this.K_1 * angle_m;//陀螺仪偏差

        return this.opti_angle;
    }
}
